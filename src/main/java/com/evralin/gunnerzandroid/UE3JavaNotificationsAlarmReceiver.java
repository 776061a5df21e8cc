/*
 * Receives scheduled notification alarm broadcasts, logs them and passes the context and intent on
 * to UE3JavaAppNotifications.onReceive.
 */
package com.evralin.gunnerzandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UE3JavaNotificationsAlarmReceiver extends BroadcastReceiver
{
	@Override 
	public void onReceive(Context context, Intent paramIntent) 
	{
		Logger.LogOut("NotificationsReceiver onReceive");
		UE3JavaAppNotifications.onReceive(context, paramIntent);
		
	}
}
