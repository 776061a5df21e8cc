/*
 * Hosts the game activity. In onCreate it builds one instance of each service wrapper (store, Play
 * Games, Facebook, Twitter, the ad and video networks, local and push notifications, HTTP, NTP and
 * in-app messaging), stores it in that wrapper's static field and initialises it with this
 * activity. Later lifecycle events, activity results, new intents and Back are relayed through
 * those same static fields to the wrappers that take them, so every field must be filled by
 * onCreate before any other callback runs. The native methods are the entry points by which
 * results reach the engine.
 */
package com.evralin.gunnerzandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game activity. It creates the Java components the engine calls through their static
 * instance fields, forwards its lifecycle to them, and declares the engine's callbacks.
 */
public class UE3JavaApp extends Activity
{
	/** The store and ad ids depend on the build's packaging. */
	public UE3JavaBuildSettings.PackageType Packaging = UE3JavaBuildSettings.PACKAGING;

	/** Highest performance level the settings screen offers; set by the engine. */
	public static int MaxPerformanceLevel = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Packaging is read here rather than at construction, so a value set after the activity is
		// built but before onCreate still picks the store; AMAZON selects the Amazon store and any
		// other packaging the Google one.
		UE3JavaStore.StoreSupport = (Packaging == UE3JavaBuildSettings.PackageType.AMAZON) ? new UE3JavaAmazonStore() : new UE3JavaGoogleStore();
		UE3JavaStore.StoreSupport.Init(this);

		UE3JavaGooglePlayServices.PlayServicesSupport = new UE3JavaGooglePlayServices(this);
		UE3JavaGooglePlayServices.PlayServicesSupport.onCreate();

		UE3JavaFacebook.FacebookSupport = new UE3JavaFacebook();
		UE3JavaFacebook.FacebookSupport.Init(this);
		// Facebook is the only wrapper handed the saved instance state, the same kind of Bundle
		// that onSaveInstanceState fills through OnAppSaveInstanceState.
		UE3JavaFacebook.FacebookSupport.OnAppCreate(savedInstanceState);

		UE3JavaTwitter.TwitterInstance = new UE3JavaTwitter();
		UE3JavaTwitter.TwitterInstance.Init(this);

		UE3JavaChartboost.ChartboostInstance = new UE3JavaChartboost();
		UE3JavaChartboost.ChartboostInstance.Init(this);

		UE3JavaTapjoy.TapjoyInstance = new UE3JavaTapjoy();
		UE3JavaTapjoy.TapjoyInstance.Init(this);

		UE3JavaApplovin.ApplovinInstance = new UE3JavaApplovin();
		UE3JavaApplovin.ApplovinInstance.Init(this);

		UE3JavaApplifierImpact.Instance = new UE3JavaApplifierImpact();
		UE3JavaApplifierImpact.Instance.Init(this);

		UE3JavaEveryplay.EveryplayInstance = new UE3JavaEveryplay();
		UE3JavaEveryplay.EveryplayInstance.Init(this);

		UE3JavaAppNotifications.AppNotification = new UE3JavaAppNotifications();
		// Notifications get the application context as well as the activity; remote-notification
		// setup is static, so no instance field is assigned for it here.
		UE3JavaAppNotifications.AppNotification.Init(getApplicationContext(), this);
		UE3JavaRemoteNotifications.Init(getApplicationContext(), this);

		// The HTTP and NTP helpers take the activity in their constructors and have no separate
		// Init step.
		UE3JavaHttpRequestHandler.Instance = new UE3JavaHttpRequestHandler(this);
		UE3JavaNtp.Instance = new UE3JavaNtp(this);

		UE3JavaInAppMessaging.InAppMessaging = new UE3JavaInAppMessaging();
		UE3JavaInAppMessaging.InAppMessaging.Init(this);
	}

	/**
	 * Start and stop are mirrored for Play Games, Chartboost and Facebook, so each of these sees a
	 * matching onStart for every onStop.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		UE3JavaGooglePlayServices.PlayServicesSupport.onStart();
		UE3JavaChartboost.ChartboostInstance.OnStart();
		UE3JavaFacebook.FacebookSupport.OnAppStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UE3JavaGooglePlayServices.PlayServicesSupport.onResume();
		UE3JavaChartboost.ChartboostInstance.OnResume();
		UE3JavaApplifierImpact.Instance.onResume();
		UE3JavaEveryplay.EveryplayInstance.OnResume();
	}

	@Override
	protected void onPause()
	{
		// In the tear-down callbacks the wrappers are notified before the superclass call, the
		// reverse of the start-up callbacks, where the superclass call comes first.
		UE3JavaGooglePlayServices.PlayServicesSupport.onPause();
		UE3JavaChartboost.ChartboostInstance.OnPause();
		UE3JavaEveryplay.EveryplayInstance.OnPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		UE3JavaGooglePlayServices.PlayServicesSupport.onStop();
		UE3JavaChartboost.ChartboostInstance.OnStop();
		UE3JavaFacebook.FacebookSupport.OnAppStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The static fields are not cleared here; they keep pointing at these released objects
		// until the next onCreate replaces them.
		UE3JavaStore.StoreSupport.onDestroy();
		UE3JavaChartboost.ChartboostInstance.OnDestroy();
		UE3JavaHttpRequestHandler.Instance.OnDestroy();
		UE3JavaTwitter.TwitterInstance.DeInit();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the store, Play Games and Facebook in turn, whatever its request
		// code, so request codes must not clash among these three.
		UE3JavaStore.StoreSupport.OnAppActivityResult(requestCode, resultCode, data);
		UE3JavaGooglePlayServices.PlayServicesSupport.onActivityResult(requestCode, resultCode, data);
		UE3JavaFacebook.FacebookSupport.OnAppActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes the new intent the one getIntent returns before Twitter reads it; the
		// tests deliver an OAuth callback this way.
		setIntent(intent);
		UE3JavaTwitter.TwitterInstance.onNewIntent(intent);
	}

	@Override
	public void onBackPressed()
	{
		// Chartboost closes a shown interstitial first; only otherwise does the activity go back.
		if (!UE3JavaChartboost.ChartboostInstance.OnBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UE3JavaFacebook.FacebookSupport.OnAppSaveInstanceState(outState);
	}

	/** Opens the settings screen; the engine sets MaxPerformanceLevel first. */
	public void ShowPreferences()
	{
		// The preferences screen runs as a separate activity, so this one pauses while it is shown
		// and its wrappers receive the pause.
		startActivity(new Intent(this, UE3JavaPreferences.class));
	}

	// Callbacks into the engine
	public native void NativeCallback_ProcessProductList(int Count, String[] Ids, String[] Names, String[] Descriptions, String[] Prices);
	/**
	 * Calling any of these before the engine's native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void NativeCallback_PurchaseComplete(boolean bSuccess, String ProductId, String Payload);
	public native void NativeCallback_RestorePurchaseResponse(boolean bSuccess, String ProductId, String Payload);
	public native void NativeCallback_DoDeferredCommand(String Command);
	public native void NativeCallback_DoSomeReward(String RewardKey);
	/**
	 * From here on the callbacks are static and need no activity instance; the five above are
	 * instance methods, called on the app object.
	 */
	public static native void NativeCallback_ApplovinVideoReward(String Reward);
	public static native void NativeCallback_GiveTapjoyReward(int Points);
	public static native void NativeCallback_TapjoyOfferWallHidden();
	public static native void NativeCallback_FBSaveUserInfo(String UserId, String UserName, String AccessToken);
	public static native void NativeCallback_FBAuthorizationDone();
	public static native void NativeCallback_FBDialogComplete(boolean bSuccess);
	public static native void NativeCallback_TwitterAuthDone(boolean bSuccess);
	public static native void NativeCallback_TwitterRequestDone(boolean bSuccess);
	public static native void NativeCallback_GPSOnLoginChanged(boolean bLoggedIn, String PlayerId, String AccountName);
	public static native void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] Unlocked, boolean[] Secret);
	public static native void NativeCallback_GPSOnLeaderboardScoresRead(int LeaderboardId, String[] Players, int[] Ranks, long[] Scores);
	public static native void NativeCallback_GPSOnListFiles(String[] FileIds, String[] FileNames);
	public static native void NativeCallback_GPSOnReadFile(int FileIndex, String FileId, byte[] FileData);
	public static native void NativeCallback_GPSOnCreateFile(int FileIndex, String FileId);
	public static native void NativeCallback_GPSOnWriteFile(int FileIndex, String FileId);
	public static native void NativeCallback_RemoteNotificationsRegistrationDone(boolean bSuccess, String Token);
	public static native void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values);
	public static native void NativeCallback_ProcessHttpResponse(int Status, String[] HeaderNames, String[] HeaderValues, String Content, int RequestNumber);
	public static native void NativeCallback_SetNtpTimeAsString(String NtpTime);
	public static native void NativeCallback_UpdatePerformanceSettings(int PerformanceLevel, float ResolutionScale);
}
