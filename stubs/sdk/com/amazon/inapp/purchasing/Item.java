/* Stand-in for Amazon IAP v1's Item: one catalog product. */
package com.amazon.inapp.purchasing;

public class Item
{
	private final String mTitle, mDescription, mPrice;

	Item(String[] Product)
	{
		mTitle = Product[0];
		mDescription = Product[1];
		mPrice = Product[2];
	}

	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
}
