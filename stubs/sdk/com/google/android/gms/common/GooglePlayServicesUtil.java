/* Stand-in for Google Play services' GooglePlayServicesUtil: the dialog that explains an error code. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class GooglePlayServicesUtil
{
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener)
	{
		if (errorCode == ConnectionResult.SUCCESS)
		{
			return null;
		}
		// Only an OK button here and requestCode goes unused; the library's dialog can start a fix
		// with it.
		return new AlertDialog.Builder(activity)
			.setMessage(errorCode == ConnectionResult.SIGN_IN_REQUIRED ? "Sign in with a Google account to play." : "Google Play services error " + errorCode + ".")
			.setOnCancelListener(cancelListener).setPositiveButton(android.R.string.ok, null).create();
	}
}
