/* Stand-in for the billing sample's Inventory: product details and owned purchases. */
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lacks the sample Inventory's erasePurchase and getAllOwnedSkus.
 */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String Sku) { return mSkuMap.get(Sku); }
	public Purchase getPurchase(String Sku) { return mPurchaseMap.get(Sku); }
	public boolean hasPurchase(String Sku) { return mPurchaseMap.containsKey(Sku); }
	public boolean hasDetails(String Sku) { return mSkuMap.containsKey(Sku); }
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }
}
