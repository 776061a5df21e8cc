/* Stand-in for Google Play services' GooglePlayServicesAvailabilityException. */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
	private final int mConnectionStatusCode;

	public GooglePlayServicesAvailabilityException(int ConnectionStatusCode, String Message, Intent RecoveryIntent)
	{
		super(Message, RecoveryIntent);
		mConnectionStatusCode = ConnectionStatusCode;
	}

	public int getConnectionStatusCode() { return mConnectionStatusCode; }
}
