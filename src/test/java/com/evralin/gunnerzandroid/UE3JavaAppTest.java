package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The started game creates every component and forwards results, new intents and Back. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest extends AppTestBase
{
	@Test
	public void startCreatesEveryComponentAndForwardsToThem()
	{
		assertTrue(UE3JavaStore.StoreSupport instanceof UE3JavaGoogleStore);
		for (Object component : new Object[] { UE3JavaGooglePlayServices.PlayServicesSupport, UE3JavaFacebook.FacebookSupport,
			UE3JavaTwitter.TwitterInstance, UE3JavaChartboost.ChartboostInstance, UE3JavaTapjoy.TapjoyInstance, UE3JavaApplovin.ApplovinInstance,
			UE3JavaApplifierImpact.Instance, UE3JavaEveryplay.EveryplayInstance, UE3JavaAppNotifications.AppNotification,
			UE3JavaHttpRequestHandler.Instance, UE3JavaNtp.Instance, UE3JavaInAppMessaging.InAppMessaging })
		{
			assertNotNull(component);
		}

		// An activity result reaches Play Games: a screen that asks to reconnect signs the player out.
		Intent screen = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		app.startActivityForResult(screen, UE3JavaGooglePlayServices.RC_ACHIEVEMENTS);
		shadowOf(app).receiveResult(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertCalls(asList("NativeCallback_GPSOnLoginChanged(false, \"\", \"\")"));

		// A new intent reaches Twitter: a callback with no login started fails the login.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("oauth://com.evralin.gunnerzandroid?oauth_verifier=v")));
		assertCalls(asList("NativeCallback_TwitterAuthDone(false)"));

		// Back closes a shown interstitial first, and only then leaves the game.
		UE3JavaChartboost.ChartboostInstance.ShowInterstitial("Main Menu");
		idle();
		assertTrue(UE3JavaChartboost.ChartboostInstance.bHasShownFirstInterstitial);
		app.onBackPressed();
		assertFalse(app.isFinishing());
		app.onBackPressed();
		assertTrue(app.isFinishing());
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
