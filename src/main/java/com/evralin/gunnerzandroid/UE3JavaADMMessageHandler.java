/*
 * Receives Amazon Device Messaging callbacks and forwards them: a new registration id goes to the
 * remote-notification code, and each incoming message's extras go there too, along with whether
 * the game is running, as the GCM receiver reports it.
 */
package com.evralin.gunnerzandroid;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/**
 * Receives ADM's registration id and messages on Amazon devices.
 */
public class UE3JavaADMMessageHandler extends ADMMessageHandlerBase
{
	public UE3JavaADMMessageHandler()
	{
		super(UE3JavaADMMessageHandler.class.getName());
	}

	@Override
	protected void onRegistered(String registrationId)
	{
		UE3JavaRemoteNotifications.Register(this, registrationId);
	}

	@Override
	protected void onMessage(Intent intent)
	{
		UE3JavaRemoteNotifications.OnMessageReceived(this, intent.getExtras(), UE3JavaGCMReceiver.IsAppRunning(this));
	}

	@Override
	protected void onRegistrationError(String error)
	{
		Logger.LogOut("ADM registration error: " + error);
	}

	@Override
	protected void onUnregistered(String registrationId)
	{
	}
}
