/*
 * Bridges the game's store requests to Google Play In-app Billing through IabHelper and reports
 * results through mGameActivity's native callbacks. CreateStore must run first: it builds the
 * helper and starts asynchronous setup, and a successful setup sets mIsConnected and queries
 * product details and purchases still owned. RequestPurchase launches the purchase flow, whose
 * result arrives once the activity forwards it through OnAppActivityResult. Consumables are
 * consumed before success is reported, so fresh purchases and leftovers found at setup both end in
 * mConsumeFinishedCallback. RestorePurchases lists owned purchases, and each success hands the
 * game a JSON payload holding the purchase signature and the base64-encoded receipt.
 */
package com.evralin.gunnerzandroid;

import android.content.Intent;

import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class UE3JavaGoogleStore extends UE3JavaStore
{
	// Google Play helper object
	private IabHelper mBillingHelper;

	/**
	 * Shared by RequestPurchase and UpdateProductList, so a purchase-complete callback can also
	 * fire for a consumable still owned from an earlier purchase.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedCallback;

	// (arbitrary) IAP Request Codes. Purely for in-app tracking purposes.
	static final int RC_CONSUMABLE = 10001;
	static final int RC_NONCONSUMABLE = 10002;
	
	final String TestSku = "android.test.purchased";
	
	private String ActualRequestedSku = "";
	private static final boolean UseTestSku = false;
	
	/**
	 * Set only by a successful setup and cleared in onDestroy; RequestPurchase will not launch a
	 * purchase flow while it is false.
	 */
	private boolean mIsConnected = false;
	
	public UE3JavaGoogleStore()
	{
		mConsumeFinishedCallback = new IabHelper.OnConsumeFinishedListener()
		{
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result)
			{
				if (result.isSuccess())
				{
					Logger.LogOut("INFO: Consume request success. Item available for purchase again.");
					
					// Return the encoded JSON payload to the game.
					String Payload = GetPurchasePayload(purchase);

					// Success reaches the game only after Google Play has consumed the item, so
					// the consumable can be bought again by the time it is granted.
					mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(),Payload);
				}
				else
				{
					Logger.LogOut("ERROR: Could not successfully consume item. Will attempt again on next inventory update.");
					
					// The item is delivered once the consume succeeds on the next inventory update.
					mGameActivity.NativeCallback_PurchaseComplete(false, purchase.getSku(),"");
				}
			}
		};
	}
	
	
	/// OVERRIDES
	
	public void Init(UE3JavaApp InActivity)
	{
		super.Init(InActivity);
		
		Logger.LogOut("Google store Init");
	}

	public void CreateStore(String ProductKey, final String[] ProductIDs, final boolean[] bConsumable)
	{
		Logger.LogOut("Google create store");
		
		// Runs asynchronously after startSetup; on failure mIsConnected stays false, no product
		// list is sent, and later purchase requests fail at once through the native callback.
		IabHelper.OnIabSetupFinishedListener SetupCompleteCallback = new IabHelper.OnIabSetupFinishedListener()
		{
		   public void onIabSetupFinished(IabResult result)
		   			{
		   				if (!result.isSuccess())
		   				{
		   					Logger.LogOut("Problem setting up In-app Billing: " + result);
		   				}
		   				else
		   				{
		   					// Hooray, IAB is fully set up.
		   					Logger.LogOut("Successfully connected to the In-App Billing service!");	
		   					mIsConnected = true;

		   					UpdateProductList(ProductIDs, bConsumable);
		   				}
		   			}
		 };
		 
		// Create the helper, passing it our context and the public key to verify signatures with
		mBillingHelper = new IabHelper(mGameActivity, ProductKey);
							
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mBillingHelper.startSetup(SetupCompleteCallback);
	
	}

	/**
	 * Answers true whatever mIsConnected holds; the connection is checked only when
	 * RequestPurchase runs.
	 */
	public boolean CanMakePurchases()
	{
		// @TODO: Check with billing helper for this information
		return true;
	}
		
	public void RequestPurchase(final String Product, final boolean bConsume)
	{
		// The code is handed to launchPurchaseFlow and comes back through OnAppActivityResult to
		// the helper.
		int RequestCode = bConsume ? RC_CONSUMABLE : RC_NONCONSUMABLE;
		
		// Captured by the listener below; for product gems_100 this gives USERNAME.gems_100.
		final String DevPayload = GeneratePayload(Product);
							
				// Callback for when a purchase is finished
		final IabHelper.OnIabPurchaseFinishedListener PurchaseFinishedCallback = new IabHelper.OnIabPurchaseFinishedListener()
		{
			// Invoked once OnAppActivityResult forwards the purchase activity's result to the
			// helper.
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isFailure())
				{
					Logger.LogOut("Error purchasing: " + result);
					mGameActivity.NativeCallback_PurchaseComplete(false, Product, "");

					Logger.LogOut("After call to NativeCallback_PurchaseComplete.");
				}
				else
				{
					// Comparing against the payload sent with launchPurchaseFlow ties the returned
					// purchase to this request; a mismatch is reported as a failed purchase.
					if(DevPayload.equals(purchase.getDeveloperPayload()))
					{
				    	// Consumables are not reported here; their success or failure reaches the
				    	// game from mConsumeFinishedCallback when consumeAsync finishes.
				    	if(bConsume)
				    	{
				    		Logger.LogOut("INFO: Purchase Success. Requesting Item be consumed.");
				    		mBillingHelper.consumeAsync(purchase, mConsumeFinishedCallback);
				    	}
				    	else
				    	{
				    		Logger.LogOut("INFO: Purchase Successful!");
							String Payload = GetPurchasePayload(purchase);

							mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(),Payload);
				    	}
					}
					else
					{
						Logger.LogOut("ERROR: Developer payload returned incorrect!*****");
						Logger.LogOut("Expected DevPayload: " + DevPayload);
						Logger.LogOut("Received DevPayload: " + purchase.getDeveloperPayload());
						
						mGameActivity.NativeCallback_PurchaseComplete(false, purchase.getSku(),"");
					}					
				}
			}
		};
		
	
		// Next, launch the purchase activity
		if(mIsConnected)
		{
			Logger.LogOut("Requesting purchase of item " + Product);	
			mBillingHelper.launchPurchaseFlow(mGameActivity, Product, 
						RequestCode, PurchaseFinishedCallback, DevPayload);
		}
		else
		{
			// Without a connection the game still gets a failure callback, so it is not left
			// waiting on a flow that was not launched.
			Logger.LogOut("No connection to In App Service. Cannot complete UE3JavaIabPurchase request!");
			mGameActivity.NativeCallback_PurchaseComplete(false, Product, "");
		}
	}
	
	public void RestorePurchases()
	{
		// If CreateStore has not run, mBillingHelper is null and the resulting exception is caught
		// and logged below instead of reaching the caller.
		try
		{
			Logger.LogOut("UE3JavaGoogleStore::RestorePurchases");
			// Callback function when inventory query is complete.
			IabHelper.QueryInventoryFinishedListener InventoryQueryCallback = new IabHelper.QueryInventoryFinishedListener()
			{
				public void onQueryInventoryFinished(IabResult result, Inventory inv)
				{
					try
					{
						if (result.isFailure())
						{
							Logger.LogOut("ERROR: Failed to build list of products purchased by the player!");
							Logger.LogOut("ERROR: Failed to build list of products purchased by the player! response:" + result.getResponse());
							Logger.LogOut("ERROR: Failed to build list of products purchased by the player! message:" + result.getMessage());
							mGameActivity.NativeCallback_RestorePurchaseResponse(false, "","");
						}
						else
						{
							final List<Purchase> purchases = inv.getAllPurchases();
							Logger.LogOut("UE3JavaGoogleStore::RestorePurchases callback complete with number purchases:" + purchases.size());
							// Results go to the game on the UI thread, while the failure path
							// above calls the game directly from the listener's thread.
							mGameActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Each owned purchase produces its own response; with no
									// purchases the game gets one failure response with empty SKU
									// and payload.
									if(purchases.size() > 0)
									{
										for(int i = 0; i < purchases.size(); i++)
										{
											Purchase purchasedItem = purchases.get(i);
											Logger.LogOut("PurchasedItem:" + i + " details:" + purchasedItem.toString());
										
											String Payload = GetPurchasePayload(purchasedItem);
											
											mGameActivity.NativeCallback_RestorePurchaseResponse(true, purchasedItem.getSku(),Payload);
										}
									}
									else
									{
										mGameActivity.NativeCallback_RestorePurchaseResponse(false, "","");
									}								  
								 }
							}
							);
						}
					}
					catch(Exception e)
					{
						Logger.LogOut("UE3JavaGoogleStore::RestorePurchases::onQueryInventoryFinished - exception: " + e);
						Logger.ReportException("", e);
					}
				}
			};
		
			// Enqueue inventory query for purchased items.
			mBillingHelper.queryInventoryAsync(false,InventoryQueryCallback);
		}
		catch(Exception e)
		{
			Logger.LogOut("UE3JavaGoogleStore::RestorePurchases - exception: " + e);
			Logger.ReportException("", e);
		}
	}

	/// Helpers
	
	private void UpdateProductList(final String[] ProductIDs, final boolean[] bConsumable)
	{
		// The SKU list keeps the order of ProductIDs, so index i also selects bConsumable[i];
		// bConsumable must be at least as long as ProductIDs.
		List<String> theSkuList = new ArrayList<String>();
		for(int Product = 0; Product < ProductIDs.length; Product++)
		{
			theSkuList.add(ProductIDs[Product]);
		}
				
		Logger.LogOut("Updating IAP products for:" + ProductIDs.length);
		// Callback function when inventory query is complete.
		IabHelper.QueryInventoryFinishedListener InventoryQueryCallback = new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished(IabResult result, Inventory inv)
			{
				if (result.isFailure())
				{
					Logger.LogOut("ERROR: Failed to build list of purchasable products!");
					Logger.LogOut("ERROR: Failed to build list of purchasable products! response:" + result.getResponse());
					Logger.LogOut("ERROR: Failed to build list of purchasable products! message:" + result.getMessage());
					// Failure sends a count of zero with null arrays, so the game must check the
					// count before reading them.
					mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null);
				}
				else
				{
					// Arrays are sized for every requested SKU but only the first ProductNum slots
					// are filled; three SKUs with details for two give ProductNum 2 and a null
					// third slot in each array.
					String[] ids = new String[theSkuList.size()];
					String[] names = new String[theSkuList.size()];
					String[] descriptions = new String[theSkuList.size()];
					String[] prices = new String[theSkuList.size()];
	
					int ProductNum = 0;
					
					Logger.LogOut("INFO: Product inventory received from store:" + theSkuList.size());
					for (int i = 0; i < theSkuList.size(); i++)
					{
							String sku = theSkuList.get(i);
	
							if(inv.hasDetails(sku))
							{
								ids[ProductNum] = sku;
								names[ProductNum] = inv.getSkuDetails(sku).getTitle();
								descriptions[ProductNum] = inv.getSkuDetails(sku).getDescription();
								prices[ProductNum] = inv.getSkuDetails(sku).getPrice();
								Logger.LogOut("***********Product: " + ids[ProductNum] + ", Name: " + names[ProductNum] + ", Cost: " + prices[ProductNum]);
								ProductNum++;
							}
							
							// Add additional consume call for those items that were not consumed in the initial call.
							if(bConsumable[i] && inv.hasPurchase(sku))
							{
								Logger.LogOut("Found unconsumed consumable. Attempting to consume: " + sku);
								// consumeAsync is asynchronous, so the purchase-complete callback
								// for this item can arrive after the product list below has been
								// sent.
								mBillingHelper.consumeAsync(inv.getPurchase(sku), mConsumeFinishedCallback);
							}
					}
					
					mGameActivity.NativeCallback_ProcessProductList(ProductNum, ids, names, descriptions, prices);
				}
				}
		};

		// Enqueue inventory query for available items.
		mBillingHelper.queryInventoryAsync(true, theSkuList, InventoryQueryCallback);
	}

	private String GeneratePayload(String Product)
	{
		// @TODO: add generation of a unique string here!
		String userName = "USERNAME"; //TODO: need a user name parameter;
		String payload = userName + "." + Product;
		
		Logger.LogOut("Generated Payload: " + payload);
		
		return payload;
	}
		
	/**
	 * Produces a JSON object with two keys: digest holds the purchase signature and base64Json the
	 * original receipt JSON, laid out one key per line with tab indentation.
	 */
	private String GetPurchasePayload(Purchase purchase)
	{
		String Digest = purchase.getSignature();
		// getBytes uses the platform default charset before encoding.
		String Json = Base64.encode(purchase.getOriginalJson().getBytes());
		
		String Payload = "{" + '\n' + "\t" + "\"" + "digest" + "\" : \"" + Digest + "\"," + '\n' + 
				   "\t" + "\"" + "base64Json" + "\" : \"" + Json + "\"" + '\n' + "}";

		return Payload;
	}

	/**
	 * Purchase results reach PurchaseFinishedCallback through this forwarding to the helper.
	 */
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mBillingHelper != null)
		{
			mBillingHelper.handleActivityResult(requestCode, resultCode, data); 
		}
	}
	
	public void onDestroy()
	{
		// Only a connected helper is disposed; clearing mIsConnected makes later RequestPurchase
		// calls fail immediately through the native callback.
		if(mIsConnected && mBillingHelper != null)
		{
			mBillingHelper.dispose();
			mBillingHelper = null;
			mIsConnected = false;
		}
	}
	
}
