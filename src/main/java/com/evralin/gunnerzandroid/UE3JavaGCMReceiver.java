/*
 * Handles push broadcasts from Google Cloud Messaging. Data messages go to the remote-notification
 * handler together with whether the app's task is in the foreground, and other message types are
 * only logged.
 */
package com.evralin.gunnerzandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class UE3JavaGCMReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		GoogleCloudMessaging aGoogleCloudMessaging = GoogleCloudMessaging.getInstance(context);
		String messageType = aGoogleCloudMessaging.getMessageType(intent);
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
		{
			UE3JavaRemoteNotifications.OnMessageReceived(context, intent.getExtras(), IsAppRunning(context));
		}
		else
		{	        
			Logger.LogOut("Error occurred: " + intent.getExtras().toString());	        	
		}
		// This is set on both branches, so the broadcast result is OK even for messages that were
		// only logged.
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * True when the app's task is in the foreground; ADM's handler asks it too.
	 */
	public static boolean IsAppRunning(Context context)
	{
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched; the app counts as running when that task's top activity
		// belongs to this package, compared without regard to case.
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
		
		// No running task means the app is not in the foreground
		if (!taskInfo.isEmpty())
		{
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName()))
			{
				isAppRunning = true;
			}
		}
		return isAppRunning;
	}

}
