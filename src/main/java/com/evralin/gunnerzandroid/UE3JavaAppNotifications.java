package com.evralin.gunnerzandroid;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;

/**
 * Handles local scheduled notifications
 *
 */
public class UE3JavaAppNotifications
{
	public static UE3JavaAppNotifications AppNotification;
	/**
	 * Both contexts are set by Init. CancelAllNotifications reads the application context.
	 */
	private static Context mApplicationContext; 
	private static Context mActivityContext;
	
	public static String BroadcastReceiverName = UE3JavaNotificationsAlarmReceiver.class.getName();
	public static String MessageSchedulerAction = "com.evralin.gunnerzandroid.NOTIFY";
	
	/**
	 * Initializes required variables.
	 *
	 *Must be called before any other function
	 */
	public void Init(Context InContext, Context InActivityContext)
	{
		mApplicationContext = InContext;
		mActivityContext = InActivityContext;
	}
	
	/**
	 * Schedules a notification
	 * 
	 * @param Icon - ID of icon to use for notification
	 * @param Title - Title of notification
	 * @param Message - Message of notification
	 * @param KeysAndParams - String Array of keys and params passed along if the app is launched from the notification
	 * @param SecondsOffset - How much time until notification should appear
	 */
	public static void ScheduleNotification(Context context, int Icon, String Title, String Message, String[] KeysAndParams, int SecondsOffset)
	{
		//Determine immediate time
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis( System.currentTimeMillis() );
	    
	    // The alarm time is now plus SecondsOffset, so 3600 fires one hour later. A negative
	    // offset gives a time in the past.
	    calendar.add(Calendar.SECOND, SecondsOffset);
	    
	    //Build the alarm
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    // The millisecond clock, truncated to int, is used as the request code so each schedule
	    // gets its own PendingIntent. Two calls in the same millisecond share one, and
	    // FLAG_UPDATE_CURRENT overwrites the first one's extras.
	    int UniqueID = (int)System.currentTimeMillis();
	    
	    try
	    {
	        // Class.forName can throw, which is why this is in a try. Any failure is logged and no
	        // alarm is set.
	        Intent intent = new Intent( context, Class.forName(BroadcastReceiverName) );
	        intent.setAction(MessageSchedulerAction);

	        //Build a bundle with the needed message info
	        Bundle NotificationInfo = new Bundle();
	        NotificationInfo.putString("Title", Title );
	        NotificationInfo.putString("Message", Message );
	        NotificationInfo.putStringArray("KeysAndParams", KeysAndParams );
	        // onReceive reads this bundle back under the key "NotificationInfo".
	        intent.putExtra("NotificationInfo", NotificationInfo);
	        
	        //Build the pending intent
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UniqueID, intent, 
	                           PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        //Schedule it
	        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	        // Remember the request code, so CancelAllNotifications can rebuild this PendingIntent.
	        SharedPreferences Scheduled = context.getApplicationContext().getSharedPreferences(BroadcastReceiverName, Context.MODE_PRIVATE);
	        Scheduled.edit().putInt(Integer.toString(UniqueID), UniqueID).commit();
	        
	    }
	    
	    catch( Exception e )
	    {
	    	Logger.ReportException("Error occurred while scheduling notification. ", e);
	    }
	}
	
	/**
	 * Cancels all pending notification
	 */
	public void CancelAllNotifications()
	{
		Intent intent = new Intent(mApplicationContext, UE3JavaNotificationsAlarmReceiver.class).setAction(MessageSchedulerAction);
		AlarmManager alarmManager = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences Scheduled = mApplicationContext.getSharedPreferences(BroadcastReceiverName, Context.MODE_PRIVATE);
		// alarmManager.cancel removes only alarms whose PendingIntent matches: same intent and request code as scheduled.
		for (Object UniqueID : Scheduled.getAll().values())
		{
			alarmManager.cancel(PendingIntent.getBroadcast(mApplicationContext, (Integer)UniqueID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		Scheduled.edit().clear().commit();
	}
	
	
	
	
	/**
	 * Handles receiving a notification event
	 * 
	 */
	public static void onReceive(Context context, Intent paramIntent)
	{
	    // Intents carrying any other action are ignored.
	    String action = paramIntent.getAction();
	    
	    //Check if it was ours coming from the broadcaster
	    if( action.equals( MessageSchedulerAction ) )
	    {
	        Bundle NotificationInfo = paramIntent.getBundleExtra("NotificationInfo");
	    	
	    	//Get the notification mananger
	        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        //Setup the notification builder
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).
	            setSmallIcon(R.drawable.ic_stat_notify_msg).
	            setContentTitle(NotificationInfo.getString("Title")).
	            setContentText(NotificationInfo.getString("Message"));
	        
	        
	        Logger.LogOut("JAVA onReceive title:" + NotificationInfo.getString("Title") + " message " + NotificationInfo.getString("Message"));

	        // Creates an explicit intent for an Activity in your app
	        Intent resultIntent = new Intent(context, UE3JavaApp.class);
	        
	    	// The same bundle is passed on, so the launched activity can read Title, Message and
	    	// KeysAndParams under "NotificationLaunch".
	    	resultIntent.putExtra("NotificationLaunch", NotificationInfo);
	        
	        
	        // The back stack makes Back from the launched activity follow its declared parent
	        // chain.
	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

	        // Adds the back stack for the Intent (but not the Intent itself)
	        stackBuilder.addParentStack(UE3JavaApp.class);

	        // Adds the Intent that starts the Activity to the top of the stack
	        stackBuilder.addNextIntent(resultIntent);
	        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the
	        // extras of the previous pending intent.
	        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	        mBuilder.setContentIntent(resultPendingIntent);
	        mBuilder.setAutoCancel(true);
	        
	        
	        // The ID allows the notification to be updated later on.
	        int mId = 1;
	        // The fixed ID 1 means a newer notification replaces a shown one instead of stacking.
	        mNotificationManager.notify(mId, mBuilder.build());
	    }
	}
}
