/* Stand-in for Amazon IAP v1's GetUserIdResponse. */
package com.amazon.inapp.purchasing;

/**
 * Lacks the SDK response's request id.
 */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	GetUserIdResponse(GetUserIdRequestStatus Status, String UserId)
	{
		mStatus = Status;
		mUserId = UserId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() { return mStatus; }
	public String getUserId() { return mUserId; }
}
