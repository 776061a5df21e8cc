/* Stand-in for Google Play services' PendingResult: the result is handed to its callback later, on the main looper. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
	private final R mResult;

	public PendingResult(R Result)
	{
		mResult = Result;
	}

	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { callback.onResult(mResult); } });
	}
}
