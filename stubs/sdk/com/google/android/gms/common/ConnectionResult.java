/* Stand-in for Google Play services' ConnectionResult: an error code and the intent that resolves it. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int ErrorCode, Intent Resolution)
	{
		mErrorCode = ErrorCode;
		mResolution = Resolution;
	}

	public int getErrorCode() { return mErrorCode; }
	public boolean hasResolution() { return mResolution != null; }

	/**
	 * Starts a plain Intent; the library sends a PendingIntent and may throw SendIntentException.
	 */
	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(mResolution, requestCode);
	}

	public String toString()
	{
		return "ConnectionResult{statusCode=" + mErrorCode + ", resolution=" + mResolution + "}";
	}
}
