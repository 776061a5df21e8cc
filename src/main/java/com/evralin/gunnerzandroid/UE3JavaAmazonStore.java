package com.evralin.gunnerzandroid;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Amazon store. No request is sent until the observer reports the SDK available through
 * SetConnectionStatus.
 */
public class UE3JavaAmazonStore extends UE3JavaStore
{
	private boolean 		mIsConnected = false;
	private String 			mUserID = "";
	
	private UE3JavaAmazonPurchaseObserver 	mObserver;
	
	@Override
	public void Init(UE3JavaApp InActivity)
	{
		//Store this locally for later use
		Logger.LogOut("*********Initing UE3JavaAmazonStore!");
		super.Init(InActivity);
	
		//Create the observer class and register callback
		mObserver = new UE3JavaAmazonPurchaseObserver(InActivity, this);
	    // Amazon responses are delivered to this observer once it is registered.
	    PurchasingManager.registerObserver(mObserver);
	}

	
	@Override
	public void CreateStore(String ProductKey, final String[] ProductIDs, final boolean[] bConsumable)
	{
		//Spin up the UI thread and do this from there
		mGameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// mIsConnected only becomes true in onSdkAvailable. Until then the request is
				// logged and dropped, and no callback is made.
				if(mIsConnected)
				{
					//Create sets to hold the product info
				    Set<String>   SkuSet = new HashSet<String>();
					
					//Populate the sets
					for(int Product = 0; Product < ProductIDs.length; Product++)
					{
						//Add each product ID to the set
						SkuSet.add(ProductIDs[Product]);
					}
				    
				    Logger.LogOut("*********Retrieving list of products in UE3JavaAmazonStore!");
				    
				    //Request the item data for each Sku
				    PurchasingManager.initiateItemDataRequest(SkuSet);
				}
				
				else
				{
				    Logger.LogOut("Not connected to Amazon IAP! Cannot create store!");
				}
			}
			
		});
	}
	
	
	@Override
	public boolean CanMakePurchases()
	{
		// Returns true whatever the connection state, because RequestPurchase checks the
		// connection itself.
		return true;
	}
	
	
	@Override
	public void RequestPurchase(final String Product, final boolean bConsume)
	{	
		//Run on the UI thread
		mGameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mIsConnected)
				{
				    Logger.LogOut("Requesting Amazon purchase of " + Product);
				    PurchasingManager.initiatePurchaseRequest(Product);
				}
				
				else
				{
				    Logger.LogOut("Not connected to Amazon IAP! Cannot make purchase!");
				    
				    //Tell the main activity we failed
		        	mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null);
				}
			}
			
		});
	}

	@Override
	public void RestorePurchases()
	{
		//Not supported, but here as filler function
		Logger.LogOut("RestorePurchases not supported for Amazon");
	}
	
	
	@Override
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		//Not used. Just here as filler
	}
    
    
    public void SetConnectionStatus(boolean Connected)
    {
    	mIsConnected = Connected;
    }
    
    
    public void SetUserID(String UserID)
    {
    	mUserID = UserID;
    }
	
	/**
	 * Once cleared, CreateStore and RequestPurchase calls are dropped until onSdkAvailable sets
	 * the flag again.
	 */
	@Override
	public void onDestroy()
	{
		//Disconnect if we are connected
		if(mIsConnected)
		{
			mIsConnected = false;
			mUserID = "";
		}
	}
	
}
