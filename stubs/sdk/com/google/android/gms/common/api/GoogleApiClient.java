/*
 * Stand-in for Google Play services' GoogleApiClient: connect() signs in, later, with the device's
 * first Google account (AccountManager); with none, the connection fails with a resolution that
 * asks the user to add or pick an account.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context)
		{
			mClient.mContext = context;
		}

		/**
		 * Both arguments are ignored here; the library records each API and scope, and build()
		 * throws when no API was added.
		 */
		public Builder addApi(Api api) { return this; }
		public Builder addScope(Scope scope) { return this; }
		public Builder addConnectionCallbacks(ConnectionCallbacks listener) { mClient.mCallbacks.add(listener); return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { mClient.mFailedListeners.add(listener); return this; }
		public GoogleApiClient build() { return mClient; }
	}

	public Context mContext;
	private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
	private String mAccountName;

	/**
	 * Runs again and calls onConnected even when already connected, unlike the library, where
	 * connect does nothing then.
	 */
	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Account[] Accounts = AccountManager.get(mContext).getAccountsByType("com.google");
				if (Accounts.length == 0)
				{
					ConnectionResult Result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null));
					for (OnConnectionFailedListener Listener : mFailedListeners)
					{
						Listener.onConnectionFailed(Result);
					}
					return;
				}
				mAccountName = Accounts[0].name;
				for (ConnectionCallbacks Callbacks : mCallbacks)
				{
					Callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect()
	{
		mAccountName = null;
	}

	public boolean isConnected()
	{
		return mAccountName != null;
	}

	/** The signed-in account; the games calls need a connected client. */
	public String getAccountName()
	{
		if (mAccountName == null)
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return mAccountName;
	}
}
