package com.evralin.gunnerzandroid;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Observer class to listen for responses from Amazon IAP.
 */
public class UE3JavaAmazonPurchaseObserver extends BasePurchasingObserver
{
	/**
	 * Receives every native callback for product lists and purchase results.
	 */
	private final UE3JavaApp JavaApp;
	private final UE3JavaAmazonStore mStore;

	/**
	 * Constructor 
	 *
	 * Saves reference to main activity and store.
	 */
	public UE3JavaAmazonPurchaseObserver (UE3JavaApp JavaApp, UE3JavaAmazonStore Store)
	{
		super( JavaApp );
		this.JavaApp = JavaApp;
		mStore = Store;
	}

	/**
	 * onSdkAvailable Override 
	 *
	 * @param isSandboxMode	- Are we running in sandbox mode? Aka SDKTester?
	 */
	@Override
	public void onSdkAvailable( final boolean isSandboxMode )
	{
        // The store is marked connected in both sandbox and live mode. The user ID request
        // follows, and its answer comes back through onGetUserIdResponse.
        if( !isSandboxMode )
        {
            Logger.LogOut("*********Connected to Amazon Live servers!");
        }

        else
        {
            Logger.LogOut("*********Connected to SDK Tester!");
        }
     
        //Indicate we are now in a connected state
        mStore.SetConnectionStatus(true);
        
        //Ask for the user ID
        PurchasingManager.initiateGetUserIdRequest();
	}

	/**
	 * onGetUserIdResponse Override 
	 *
	 * @param getUserIdResponse	- Response from the server when we requested a user ID
	 */
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
	{
		// Parsing runs in an AsyncTask so the SDK callback returns at once. The task's Boolean
		// result is never read in this class.
		new GetUserIdAsyncTask().execute(getUserIdResponse);
	}

	/**
	 * onItemDataResponse Override 
	 *
	 * @param itemDataResponse	- Response from the server when we requested data about our products
	 */
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse)
	{
		Logger.LogOut("onItemDataResponse received");
		Logger.LogOut("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Logger.LogOut("ItemDataRequestId" + itemDataResponse.getRequestId());
		
		// Each response gets its own task, so product-list callbacks reach the native side from a
		// background thread.
		new ItemDataAsyncTask().execute(itemDataResponse);
	}
	
	
	/**
	 * onPurchaseResponse Override 
	 *
	 * @param purchaseResponse	- Response from the server when we requested a purchase
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
	{
		Logger.LogOut("onPurchaseResponse received");
		Logger.LogOut("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		
		new PurchaseAsyncTask().execute(purchaseResponse);
	}
	
	/**
	 * ItemDataAsyncTask Inner class
	 *
	 * Used to parse the item data responses from Amazon
	 */
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> 
	{
	    /**
		* doInBackground Override 
		*
		* @param params	- Parameters passed. Should only be ItemDataResponse from the server
		*/
	    @Override
	    protected Void doInBackground( ItemDataResponse... params )
	    {
	    	ItemDataResponse itemDataResponse = params[0];
	    	
		    switch (itemDataResponse.getItemDataRequestStatus())
		    {
		    	//Any of the following situations count as successful
		        case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
		        	// After logging, this case falls through into SUCCESSFUL, so the SKUs that are
		        	// available are still reported.
		        	Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
		            Iterator<String> iter = unavailableSkus.iterator();
		            
		            //Log any unavailable SKUs
		            while(iter.hasNext())
		            {
		            	Logger.LogOut ("Unavailable SKU:" + iter.next());
		            }
		            
		        // The arrays are sized from the map, so the loop fills every slot and ProductNum
		        // ends equal to items.size(). An empty map sends a count of 0 with empty arrays.
		        case SUCCESSFUL:		
		        	
		        	//Get the Items
				    final Map<String, Item> items = itemDataResponse.getItemData();
				            
				    //Create arrays to store the data about our products
				    String[] productsArrayID = new String[items.size()];
				    String[] productsArrayName = new String[items.size()];
				    String[] productsArrayDescription = new String[items.size()];
				    String[] productsArrayPrice = new String[items.size()];
				            
				    int ProductNum  = 0;
				    
				    //Decode each item into the arrays
				    for( String key : items.keySet() )
				    { 
				        final Item item = items.get(key); 
				        
				        // Index i in all four arrays describes the same product, and the map key
				        // is its SKU.
				        productsArrayID[ProductNum] = key;
				        productsArrayName[ProductNum] = item.getTitle();
				        productsArrayDescription[ProductNum] = item.getDescription();
				        productsArrayPrice[ProductNum] = item.getPrice();
				        
				        ProductNum++;
				    }
				    
				    //Pass the product info to the main activity
				    JavaApp.NativeCallback_ProcessProductList(ProductNum, productsArrayID, productsArrayName, productsArrayDescription, productsArrayPrice);  
				    
				    break;
		        // FAILED passes a count of 0 and null arrays, so the native side must check the
		        // count before reading any array.
		        case FAILED:
		            Logger.LogOut( "ERROR: Failed to build list of purchasable products!" );
		            
		            //Tell the main activty we failed with 0 entries
		            JavaApp.NativeCallback_ProcessProductList(0, null, null, null, null);
		        	
		            break;
		    }
	       
		    return null;
	    }
	}
	
	
	/**
	 * GetUserIdAsyncTask Inner class
	 *
	 * Used to parse the user data responses from Amazon
	 */
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean>
	{
	    @Override
	    protected Boolean doInBackground(GetUserIdResponse... params)
	    {
	    	GetUserIdResponse getUserIdResponse = params[0];
	    	// Only a SUCCESSFUL status stores a user ID. Otherwise the store keeps its previous
	    	// value, which starts as "".
	    	Boolean bSucceeded = false;
	    	
	        if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
	        {
	            final String userId = getUserIdResponse.getUserId();
	            Logger.LogOut("*********User ID Response: " + userId);
	            
	            //Save the User ID for later use
	            mStore.SetUserID(userId);
	            
	            //Flag that we succeeded
	            bSucceeded = true;
	        }
	        
	        else
	        {
	            Logger.LogOut("onGetUserIdResponse: Unable to get user ID.");
	        }
	        
	        return bSucceeded;
	    }
	}
	
	
	
	/**
	 * PurchaseAsyncTask Inner class
	 *
	 * Used to parse the purchase response from Amazon
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
	{
	    @Override
	    protected Boolean doInBackground(PurchaseResponse... params)
	    {
	    	PurchaseResponse purchaseResponse = params[0];
	    	Boolean bSucceeded = false;
		    
	        switch(purchaseResponse.getPurchaseRequestStatus())
	        {
	            // Only SUCCESSFUL sends a SKU and payload. Every other listed status sends false
	            // with empty strings.
	            case SUCCESSFUL:
	            
	            	//Succeeded!
	            	bSucceeded = true;
	            	
					//Collect info from receipt
					String Sku = purchaseResponse.getReceipt().getSku();
					// The payload is JSON text built by hand. With userId "u1" and token "t1" it
					// reads {\n\t"userId" : "u1",\n\t"purchaseToken" : "t1"\n}.
					String Payload = "{\n\t\"userId\" : \"" + purchaseResponse.getUserId() + "\"," +
										  "\n\t\"purchaseToken\" : \"" + purchaseResponse.getReceipt().getPurchaseToken()
										  + "\"\n}";
					
					//Let the main activity finish the purchase/reward
					JavaApp.NativeCallback_PurchaseComplete(true, Sku, Payload);
					
	                break;
	
	            case INVALID_SKU:
	                Logger.LogOut("AmazonIAP Error: Invalid SKU!");
	                
					//Pass errors to main activity
					JavaApp.NativeCallback_PurchaseComplete(false, "", "");
	                
	                break;
	                
	            // The task returns true here, but the native side still receives false with an
	            // empty SKU and payload.
	            case ALREADY_ENTITLED:
	                Logger.LogOut("AmazonIAP Error: Item already owned!");
	                
	                //Technically not a failure
	            	bSucceeded = true; 
	                
					//Pass errors to main activity
					JavaApp.NativeCallback_PurchaseComplete(false, "", "");
	                
	                break;
	
	            case FAILED:
	                Logger.LogOut("AmazonIAP Error: Purchase failed!");
	                
					//Pass errors to main activity
					JavaApp.NativeCallback_PurchaseComplete(false, "", "");
	
	                break;
	        }
		     
	        return bSucceeded;
	    }
	}
}
