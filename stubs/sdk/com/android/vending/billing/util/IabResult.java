/* Stand-in for the billing sample's IabResult: a billing response code and its message. */
package com.android.vending.billing.util;

public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int Response, String Message)
	{
		mResponse = Response;
		mMessage = Message + " (response: " + Response + ")";
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage; }
}
