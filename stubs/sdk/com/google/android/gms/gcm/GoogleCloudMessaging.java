/*
 * Stand-in for Google Cloud Messaging on the device: register gives this app's registration id for
 * a sender (the same id each time on this device); getMessageType reads a received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context mContext;

	private GoogleCloudMessaging(Context context)
	{
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Computes the id locally from a SHA-256 hash of package, sender ids and ANDROID_ID, with no
	 * network; the library registers with the GCM server.
	 */
	public String register(String... senderIds) throws IOException
	{
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0)
		{
			throw new IllegalArgumentException("No senderIds");
		}
		try
		{
			String Device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			byte[] Digest = MessageDigest.getInstance("SHA-256").digest((mContext.getPackageName() + ":" + String.join(",", senderIds) + ":" + Device).getBytes("UTF-8"));
			return "APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(Digest);
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
	}

	public String getMessageType(Intent intent)
	{
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			return null;
		}
		String Type = intent.getStringExtra("message_type");
		return Type == null ? MESSAGE_TYPE_MESSAGE : Type;
	}
}
