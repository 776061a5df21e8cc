/* Stand-in for the billing sample's SkuDetails: one catalog product. */
package com.android.vending.billing.util;

public class SkuDetails
{
	String mSku, mTitle, mDescription, mPrice;

	public SkuDetails(String Sku, String[] Product)
	{
		mSku = Sku;
		mTitle = Product[0];
		mDescription = Product[1];
		mPrice = Product[2];
	}

	public String getSku() { return mSku; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
}
