package com.evralin.gunnerzandroid;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers for push messages through ADM on Amazon devices and GCM on all others. All state is
 * static and is set by Init and RegisterForPushNotifications.
 */
public class UE3JavaRemoteNotifications {

	public static UE3JavaRemoteNotifications Instance = new UE3JavaRemoteNotifications();

	// Context of the activity
	private static Context mApplicationContext;
	private static Context mActivityContext;
	private static String DeviceToken;
	private static String ServerURL = "";
	private static String SenderID = "";
    private static AsyncTask<Void, Void, Void> mRegisterTask;
    private static RemoteMessagingInterface mRegistrationHelper = null;

    protected interface RemoteMessagingInterface{
    	public void init();
    	public void preRegistration();
    	public boolean register(Context context, String regId);
    	public String getPushNotificationsToken();
    }
    
	/**
	 * Must be called with the application and activity contexts before anything else can be called.
	 * @param InContext
	 * @param InActivityContext
	 */
	public static void Init( Context InContext, Context InActivityContext )
	{
		mApplicationContext = InContext;
		mActivityContext = InActivityContext;
	}
	
	/**
	 * The helper is chosen by Build.MANUFACTURER. Sender is used only for GCM.
	 */
	public void RegisterForPushNotifications( String Sender, String URL )
	{
		ServerURL = URL;
		if(Build.MANUFACTURER.toLowerCase().equals("amazon")){
			//Amazon
			Logger.LogOut( "PushNotificationHelper::AmazonADM" );
			boolean ADMAvailable = false;
			try
			{
			    // This looks up the ADM class at runtime. If it is absent, no ADM helper is
			    // created.
			    Class.forName("com.amazon.device.messaging.ADM");
			    ADMAvailable = true;
			}
			catch( ClassNotFoundException e )
			{
				ADMAvailable = false;
			}
			
			if( ADMAvailable )
			{
				try{
					mRegistrationHelper = new ADMHelper();
				}catch(Exception ex){
					Logger.LogOut( "Error: Could not initialize ADM service" );
					Logger.ReportException( "Exception: ", ex );
				}
			}
		}else{
			//GCM
			SenderID = Sender;
			Logger.LogOut( "PushNotificationHelper::GoogleGCM" );
			try{
				mRegistrationHelper = new GCMHelper();
			}catch(Exception ex){
				Logger.LogOut( "Error: Could not initialize GCM service" );
				Logger.ReportException( "Exception: ", ex );
			}
		}
		// If no helper was created, the call below throws. That exception is caught here and only
		// logged.
		try
		{		
			mRegistrationHelper.init();
			mRegistrationHelper.preRegistration();
		}
		catch( Exception e )
		{
			Logger.LogOut( "Error occurred while initializing push notifications" );
		}
	}
	
	/**
	 * Tests to see if GCM is available on this phone.
	 * @return GCM availability.
	 */
	public static boolean IsGCMAvailable()
	{
		boolean GCMAvailable = false;
		
		if( Build.MANUFACTURER.toLowerCase().equals("amazon") == false ){
			try
			{
				Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
				GCMAvailable = true;
			}
			catch( ClassNotFoundException e )
			{
			}
		}
		
		return GCMAvailable;
	}
	
	/**
	 * Tests to see if ADM is available on this phone.
	 * @return ADM availability.
	 */
	public static boolean IsADMAvailable()
	{
		boolean ADMAvailable = false;
		
		if( Build.MANUFACTURER.toLowerCase().equals("amazon") == true ){
			try
			{
				Class.forName("com.amazon.device.messaging.ADM");
				ADMAvailable = true;
			}
			catch( ClassNotFoundException e )
			{
			}
		}
		
		return ADMAvailable;
	}
	
	/**
	 * Called when registration is needed.
	 * @param context The current context.
	 * @param regId The device token.
	 * @return The registration was successful.
	 */
	public static boolean Register( Context context, String regId )
	{
		// Requires RegisterForPushNotifications to have set a helper first.
		return mRegistrationHelper.register(context, regId);
	}
	
	/**
	 * Sends out the registration URL to our server.
	 * @param UrlWithParams
	 */
	private static void SendRegistrationMessage( final String UrlWithParams )
	{
		try
		{
			Logger.LogOut( "Sending PN registration message: " + UrlWithParams );

		    HttpClient client = new DefaultHttpClient();
		    HttpGet request = new HttpGet( UrlWithParams );
		    client.execute( request );
	    }
		catch( Exception e )
		{
			Logger.ReportException( "Exception occurred registering for push notifications: ", e );
		}		
	}

	/**
	 * Sends the token to the game's server (the URL given to RegisterForPushNotifications) off the UI thread.
	 */
	private static void SendRegistration( final String Token )
	{
		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nothing) {
				SendRegistrationMessage( ServerURL + Token );
				return null;
			}
		};
		mRegisterTask.execute();
	}

	/**
	 * Called when a notification is received.
	 * @param context The current Context
	 * @param Message The notification data
	 * @param isAppRunning true to pass the message to the native side, false to post a system notification
	 */
	public static void OnMessageReceived( Context context, Bundle Message, boolean isAppRunning )
	{
		// While the app runs, the "Message" text and every key and value are passed to native
		// code. A missing "Message" is sent as "".
		if( isAppRunning )
		{
			//If the key is in the message, write it to string
			String MessageText = "";
			if( Message.getString( "Message" ) != null ) 
			{
				MessageText = Message.getString( "Message" );
			}
			
			String[] Keys = new String[Message.keySet().size()];
			Message.keySet().toArray( Keys );
			
			String[] Values = new String[Keys.length];
			
			for( int i = 0; i < Keys.length; ++i )
			{
				// An entry is null where its key holds a value that is not a string.
				Values[ i ] = Message.getString( Keys[ i ] );
			}
			
			UE3JavaApp.NativeCallback_RemoteNotificationReceived( MessageText, Keys, Values );
		}
		else
		{
			// Build a notification and add to the global NotificationManager
			try
			{
				
		        // The copy gives the notification intent its own bundle.
		        Bundle notificationInfo = new Bundle(Message);
		        	 
				NotificationManager notificationManager =
		        	        (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		        	    
				NotificationCompat.Builder mBuilder =
		        		new NotificationCompat.Builder(context)
		        		.setSmallIcon(R.drawable.icon)
		        		.setContentTitle(notificationInfo.getString("Title"))
		        		.setContentText(notificationInfo.getString("Message"));
				      
				// Creates an explicit intent for an Activity in your app
		        Intent actionIntent = new Intent(context, UE3JavaApp.class);
		        // UE3JavaApp receives the whole payload under "PushNotificationLaunch".
		        actionIntent.putExtra("PushNotificationLaunch",notificationInfo);

				// The stack builder object will contain an artificial back stack for the
				// started Activity.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// Adds the back stack for the Intent (but not the Intent itself)
				stackBuilder.addParentStack(UE3JavaApp.class);

				// Adds the Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(actionIntent);
				// time based id so each notification is shown separately
				int id = (int)System.currentTimeMillis();
				// The id is also the request code, so each notification has its own PendingIntent
				// and tapping it delivers its own message.
				PendingIntent resultPendingIntent =
						stackBuilder.getPendingIntent(
							id,
							PendingIntent.FLAG_UPDATE_CURRENT
							);
				mBuilder.setContentIntent(resultPendingIntent);
				
				// Automatically cancel the notification when the user clicks on it:
				mBuilder.setAutoCancel(true);

				// The id is the current time truncated to int. Two messages in the same
				// millisecond share an id, and the second replaces the first.
				notificationManager.notify(id, mBuilder.build());

	        } catch (Exception ex) {
	                Logger.ReportException("Error processing RemoteMessage. ", ex );
	        }
			
		}
	}
	
	public static String GetPushNotificationsToken()
	{
		// Returns "" when no helper has been created.
		return mRegistrationHelper != null ? mRegistrationHelper.getPushNotificationsToken() : "";
	}
	
	/** 
	 * GCM registration helper
	 *
	 */
	protected class GCMHelper implements RemoteMessagingInterface
	{
		/**
		 * Tokens are kept in preferences named after UE3JavaApp. A stored token counts only for
		 * the same app version and for seven days.
		 */
		public static final String PROPERTY_REG_ID = "GCM_registration_id";
		private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "GCM_onServerExpirationTimeMs";
		private static final String PROPERTY_APP_VERSION = "appVersion";
		/**
		 * 1000 * 3600 * 24 * 7 = 604800000 ms, which still fits in an int.
		 */
		public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7; // disallow GCM registrations that are over one week old

		public void init(){
		}
		
		public void preRegistration(){
			String regid = getRegistrationId(mActivityContext);

	        // This reference comparison matches because every empty return in getRegistrationId is
	        // the literal "".
	        if (regid == ""){
		        // gcm.register blocks, so it runs in a background task. On failure the exception
		        // is reported, native code is told and nothing is stored.
		        new AsyncTask<Void, Void, String>() {
		            @Override
		            protected String doInBackground(Void... nothing) {
		                String msg = "";
		                try {
		                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivityContext);
			                String regid = gcm.register( SenderID );               
		                    
		                    // Stores the REGID and notifies the native side.
		                    register(mActivityContext, regid);
		                } catch (Exception ex) {
		                	Logger.ReportException("Error :", ex);
		                	UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
		                }
		                return msg;
		            }

		            @Override
		            protected void onPostExecute(String msg) {
		            	Logger.LogOut(msg);
		            }
		        }.execute(null, null, null);
	        }
		}
        
        /**
         * Stores the token with the app version and an expiry of now plus seven days, tells
         * native code it succeeded and sends it to the server. Always returns true.
         */
        public boolean register( Context context, String registrationID )
        {
			SharedPreferences prefs = getGCMPreferences( context );
		    int appVersion = getAppVersion( context );
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString( PROPERTY_REG_ID, registrationID );
		    editor.putInt( PROPERTY_APP_VERSION, appVersion );
		    long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		    editor.putLong( PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime );
		    editor.commit();
		    
		    Logger.LogOut("Saved in prefs");

		    UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationID);
		    SendRegistration(registrationID);
		    
        	return true;
        }

		/**
		 * @return Application's version code from the {@code PackageManager}.
		 */
		private int getAppVersion(Context context) {
			// Stays 0 when the package lookup fails.
			int AppVersion = 0;
			try
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				AppVersion = packageInfo.versionCode;
			}
			catch( Exception e )
			{
				Logger.ReportException("Could not get package name: " , e);
			}
			return AppVersion;		    
		}
		
		/**
		 * Gets the current registration ID for application on GCM service, if there is one.
		 * <p>
		 * If result is empty, the registration has failed.
		 *
		 * @return registration ID, or empty string if there is no existing
		 *         registration ID.
		 */
		private String getRegistrationId(Context context) {

			SharedPreferences prefs = getGCMPreferences( context );
			String registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if (registrationId.length() == 0) {
				Logger.LogOut("Registration not found.");
				return "";
			}
			// Check if app was updated; if so, it must clear registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			// A version mismatch or expiry makes the token count as absent, so preRegistration
			// registers again. A missing version reads as Integer.MIN_VALUE and never matches.
			if (registeredVersion != currentVersion || isRegistrationExpired() ) {
				Logger.LogOut("App version changed or registration expired.");
				return "";
			}
			
			return registrationId;
		}
		
		/**
		 * @return Application's {@code SharedPreferences}.
		 */
		private SharedPreferences getGCMPreferences( Context context ) {
			return context.getSharedPreferences( UE3JavaApp.class.getSimpleName(), Context.MODE_PRIVATE);
		}
		
		private boolean isRegistrationExpired() {
			// Always reads through mActivityContext, whatever context getRegistrationId was given.
			final SharedPreferences prefs = getGCMPreferences( mActivityContext );
			// checks if the information is not stale
			long expirationTime = prefs.getLong( PROPERTY_ON_SERVER_EXPIRATION_TIME, -1 );
			// A missing expiry reads as -1, so it counts as expired.
			return System.currentTimeMillis() > expirationTime;
		}
		
		public String getPushNotificationsToken(){
			return getRegistrationId(mActivityContext);
		}
			
	}

	/** 
	 * ADM registration helper
	 *
	 */
	protected class ADMHelper implements RemoteMessagingInterface
	{
		private ADM mAdm;

		public ADMHelper(){
			mAdm = null;
		}
		public void init(){
			// ADM is created only once. If construction fails, mAdm stays null and preRegistration
			// does nothing.
			if (mAdm == null) { 
	        	Logger.LogOut("ADMHelper::init()");
	        	
	            try {
			    	mAdm = new ADM(mActivityContext);
				} catch (Exception e) {
					Logger.ReportException("ADMHelper::init() - ",e);
				}
	        }
	        Logger.LogOut("ADMHelper::init() done");
		}
		
		public void preRegistration(){
			if (mAdm != null) {
	            // startRegister returns before a token exists, and this class reports nothing
	            // until register is called.
	            if (mAdm.getRegistrationId() == null) {
	            	Logger.LogOut("ADMHelper::preRegistration()");
	                mAdm.startRegister();
	    	        Logger.LogOut("ADMHelper::preRegistration() done");
	            }else{
	            	// An existing token is reported to native code immediately.
	            	register(mActivityContext, mAdm.getRegistrationId() );
	            }
	        }
		}
        
        public boolean register( Context context, String registrationID )
        {
        	boolean Registered = true;
        	
        	Logger.LogOut("ADMHelper::register()");
        	
        	// If the native callback throws, failure is reported with an empty token and false is
        	// returned.
        	try{        		
        		UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationID);
        		SendRegistration(registrationID);
        		Logger.LogOut("ADMHelper::register() done");	        	
        	}catch (Exception e) {
	        	Logger.ReportException("ADMHelper::register - ",e);

				UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
				Logger.LogOut("ADMHelper::register() failed");
				Registered = false;
			}

        	return Registered;
        }
        
        public String getPushNotificationsToken(){
			// mAdm is null when ADM could not be created in init; there is no token then.
			return mAdm != null ? mAdm.getRegistrationId() : "";
		}
	}
	
}
