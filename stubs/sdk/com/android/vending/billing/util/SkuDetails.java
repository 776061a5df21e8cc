/* Stand-in for the billing sample's SkuDetails: one catalog product. */
package com.android.vending.billing.util;

public class SkuDetails
{
	String mTitle, mDescription, mPrice;

	public SkuDetails(String[] Product)
	{
		mTitle = Product[0];
		mDescription = Product[1];
		mPrice = Product[2];
	}

	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
}
