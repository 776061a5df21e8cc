/*
 * Opens the device's SMS and email composers prefilled with text from the game, launching them
 * from the activity passed to Init, which must run first.
 */
package com.evralin.gunnerzandroid;

import android.content.Intent;

public class UE3JavaInAppMessaging
{
	private UE3JavaApp mGameActivity;
	public static UE3JavaInAppMessaging InAppMessaging;

	public void Init(UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
	}
	public void ShowSmsUi(String InitialMessage)
	{
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// sms_body prefills the message in the app chosen for the MMS-SMS type.
		sendIntent.putExtra("sms_body", InitialMessage); 
		sendIntent.setType("vnd.android-dir/mms-sms");
		mGameActivity.startActivity(sendIntent);
	}

	public void ShowEmailUi(String InitialSubject, String InitialMessage)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// One empty recipient leaves the To field blank.
		String[] recipients = {""};
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients); 
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, InitialSubject); 
		emailIntent.putExtra(Intent.EXTRA_TEXT, InitialMessage);
		
		emailIntent.setType("text/plain");
		mGameActivity.startActivity(Intent.createChooser(emailIntent, "Send mail client :"));
	}
}
