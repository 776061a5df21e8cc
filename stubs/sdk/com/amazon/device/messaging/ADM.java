/*
 * Stand-in for Amazon Device Messaging on the device: startRegister issues this app's registration
 * id (kept, so getRegistrationId gives it from then on) and hands it, later, to the app's ADM
 * message handler, as the device service does.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class ADM
{
	private final Context mContext;
	private final SharedPreferences mStore;

	public ADM(Context context)
	{
		mContext = context.getApplicationContext();
		mStore = mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}

	public String getRegistrationId()
	{
		return mStore.getString("registration_id", null);
	}

	public void startRegister()
	{
		final String Id = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
		mStore.edit().putString("registration_id", Id).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { ADMMessageHandlerBase.deliver(mContext, "registration_id", Id); } });
	}
}
