/* Stand-in for Google Play services' UserRecoverableAuthException: the intent that lets the user fix it. */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent mIntent;

	public UserRecoverableAuthException(String Message, Intent RecoveryIntent)
	{
		super(Message);
		mIntent = RecoveryIntent;
	}

	public Intent getIntent() { return mIntent == null ? null : new Intent(mIntent); }
}
