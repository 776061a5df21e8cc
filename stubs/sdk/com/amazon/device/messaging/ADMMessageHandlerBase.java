/*
 * Stand-in for Amazon Device Messaging's message handler base: the app's subclass, declared in its
 * manifest, gets the registration id and the messages the device service delivers.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public abstract class ADMMessageHandlerBase extends IntentService
{
	public static final String RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

	protected ADMMessageHandlerBase(String name)
	{
		super(name);
	}

	protected abstract void onMessage(Intent intent);
	protected abstract void onRegistrationError(String error);
	protected abstract void onRegistered(String registrationId);
	protected abstract void onUnregistered(String registrationId);

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent.hasExtra("registration_id"))
		{
			onRegistered(intent.getStringExtra("registration_id"));
		}
		else if (intent.hasExtra("error"))
		{
			onRegistrationError(intent.getStringExtra("error"));
		}
		else
		{
			onMessage(intent);
		}
	}

	/** The device service's delivery: starts the app's handler with the registration id or message. */
	static void deliver(Context context, String Key, String Value)
	{
		Intent intent = new Intent(RECEIVE).setPackage(context.getPackageName()).putExtra(Key, Value);
		for (ResolveInfo Handler : context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA))
		{
			context.startService(new Intent(intent).setClassName(context, Handler.serviceInfo.name));
		}
	}
}
