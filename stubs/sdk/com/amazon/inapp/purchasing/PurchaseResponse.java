/* Stand-in for Amazon IAP v1's PurchaseResponse. */
package com.amazon.inapp.purchasing;

/**
 * No request id here, unlike the SDK's response.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String mUserId;
	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	PurchaseResponse(String UserId, PurchaseRequestStatus Status, Receipt Receipt)
	{
		mUserId = UserId;
		mStatus = Status;
		mReceipt = Receipt;
	}

	public String getUserId() { return mUserId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return mStatus; }
	public Receipt getReceipt() { return mReceipt; }
}
