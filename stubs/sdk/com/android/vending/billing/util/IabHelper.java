/*
 * Stand-in for the billing sample's IabHelper over the Google Play billing service. Setup succeeds;
 * details come from the stand-in catalog; a purchase is unpaid (user cancelled) unless a test set
 * Catalog.setPurchasesPaid(true). Answers come later, posted to the main looper; a purchase's
 * answer arrives through handleActivityResult, as the billing activity's result would.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	Context mContext;
	String mSignatureBase64;
	Handler mHandler = new Handler(Looper.getMainLooper());
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Always succeeds, whereas the sample's binds to the billing service and can report
		// billing unavailable.
		mHandler.post(new Runnable() { public void run() { listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")); } });
	}

	public void dispose()
	{
		// Only drops the listener; the sample's also unbinds the billing service.
		mPurchaseListener = null;
	}

	/**
	 * Starts no activity from act, and skips the sample's checks that setup is done and no other
	 * operation runs.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent Data = new Intent();
		int Result = Activity.RESULT_CANCELED;
		if (Catalog.isPaid() && Catalog.PRODUCTS.containsKey(sku))
		{
			try
			{
				String Json = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("packageName", mContext.getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", extraData).put("purchaseToken", UUID.randomUUID().toString()).toString();
				Data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
				Data.putExtra("INAPP_PURCHASE_DATA", Json);
				Data.putExtra("INAPP_DATA_SIGNATURE", sign(Json));
				Result = Activity.RESULT_OK;
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
		final int ResultCode = Result;
		mHandler.post(new Runnable() { public void run() { handleActivityResult(mRequestCode, ResultCode, Data); } });
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener Listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			// Reports response 1 for a cancel, whereas the sample's gives its own user-cancelled
			// code, -1005.
			Listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return true;
		}
		try
		{
			// The signature is stored but never checked, whereas the sample verifies it against
			// the public key.
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			Catalog.OWNED.put(purchase.getSku(), purchase.getOriginalJson());
			Listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		catch (Exception e)
		{
			Listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				Inventory inv = new Inventory();
				try
				{
					for (String Json : Catalog.OWNED.values())
					{
						Purchase purchase = new Purchase(Json, sign(Json));
						inv.mPurchaseMap.put(purchase.getSku(), purchase);
					}
				}
				catch (Exception e)
				{
					listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory."), null);
					return;
				}
				// Details come only for moreSkus; the sample also fetches them for every owned
				// SKU.
				if (querySkuDetails && moreSkus != null)
				{
					for (String Sku : moreSkus)
					{
						if (Catalog.PRODUCTS.containsKey(Sku))
						{
							inv.mSkuMap.put(Sku, new SkuDetails(Catalog.PRODUCTS.get(Sku)));
						}
					}
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (Catalog.OWNED.remove(purchase.getSku()) != null)
				{
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				}
				else
				{
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
				}
			}
		});
	}

	/** The store's signature of a purchase: SHA-256 over the app's key and the purchase JSON. */
	String sign(String Json) throws Exception
	{
		return Base64.encode(MessageDigest.getInstance("SHA-256").digest((mSignatureBase64 + Json).getBytes("UTF-8")));
	}
}
