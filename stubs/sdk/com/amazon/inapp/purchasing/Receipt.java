/* Stand-in for Amazon IAP v1's Receipt. */
package com.amazon.inapp.purchasing;

/**
 * Lacks the SDK's item type.
 */
public class Receipt
{
	private final String mSku, mPurchaseToken;

	Receipt(String Sku, String PurchaseToken)
	{
		mSku = Sku;
		mPurchaseToken = PurchaseToken;
	}

	public String getSku() { return mSku; }
	public String getPurchaseToken() { return mPurchaseToken; }
}
