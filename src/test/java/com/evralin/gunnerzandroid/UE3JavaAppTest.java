package com.evralin.gunnerzandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evralin.gunnerzandroid.engine.ShadowUE3JavaApp;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1: the started game creates every component and forwards results, new intents and Back. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest
{
	ActivityController<UE3JavaApp> controller;

	@Before
	public void start()
	{
		ShadowUE3JavaApp.CALLS.clear();
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startCreatesEveryComponentAndForwardsToThem()
	{
		assertTrue(UE3JavaStore.StoreSupport instanceof UE3JavaGoogleStore);
		for (Object component : new Object[] { UE3JavaGooglePlayServices.PlayServicesSupport, UE3JavaFacebook.FacebookSupport,
			UE3JavaTwitter.TwitterInstance, UE3JavaChartboost.ChartboostInstance, UE3JavaTapjoy.TapjoyInstance, UE3JavaApplovin.ApplovinInstance,
			UE3JavaApplifierImpact.Instance, UE3JavaEveryplay.EveryplayInstance, UE3JavaAppNotifications.AppNotification,
			UE3JavaHttpRequestHandler.Instance, UE3JavaNtp.Instance, UE3JavaInAppMessaging.InAppMessaging })
		{
			assertTrue(component != null);
		}

		// An activity result reaches Play Games: a screen that asks to reconnect signs the player out.
		Intent screen = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		controller.get().startActivityForResult(screen, UE3JavaGooglePlayServices.RC_ACHIEVEMENTS);
		shadowOf(controller.get()).receiveResult(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowUE3JavaApp.CALLS.contains("NativeCallback_GPSOnLoginChanged(false, \"\", \"\")"));

		// A new intent reaches Twitter: a callback with no login started fails the login.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("oauth://com.evralin.gunnerzandroid?oauth_verifier=v")));
		for (int i = 0; i < 100 && !ShadowUE3JavaApp.CALLS.contains("NativeCallback_TwitterAuthDone(false)"); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
		assertTrue(ShadowUE3JavaApp.CALLS.contains("NativeCallback_TwitterAuthDone(false)"));

		// Back closes a shown interstitial first, and only then leaves the game.
		UE3JavaChartboost.ChartboostInstance.ShowInterstitial("Main Menu");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UE3JavaChartboost.ChartboostInstance.bHasShownFirstInterstitial);
		controller.get().onBackPressed();
		assertFalse(controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void amazonBuildUsesAmazonStore()
	{
		ActivityController<UE3JavaApp> amazon = Robolectric.buildActivity(UE3JavaApp.class);
		amazon.get().Packaging = UE3JavaBuildSettings.PackageType.AMAZON;
		amazon.setup();
		assertEquals(UE3JavaAmazonStore.class, UE3JavaStore.StoreSupport.getClass());
	}
}
