/* Stand-in for the billing sample's Purchase: parsed from the purchase's original JSON. */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	String mOriginalJson, mSignature, mSku, mDeveloperPayload;

	public Purchase(String JsonPurchaseInfo, String Signature) throws JSONException
	{
		mOriginalJson = JsonPurchaseInfo;
		mSignature = Signature;
		// Reads only these; the sample also parses the order id and token.
		JSONObject o = new JSONObject(JsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
