/*
 * Exercises each ad and video wrapper through the instance the started activity created, checking
 * the engine callbacks it records and the state of the stubbed SDKs. The order of calls inside
 * each test matters: Chartboost's first interstitial, Tapjoy's connection flag and Everyplay's
 * pause state each change what the next call does.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinInterstitialAd;
import com.chartboost.sdk.Chartboost;
import com.everyplay.Everyplay.Everyplay;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chartboost, Tapjoy, AppLovin, Unity Ads and Everyplay. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaAdsTest extends AppTestBase
{
	@Test
	public void chartboostCachesShowsAndClosesOnBack()
	{
		UE3JavaChartboost chartboost = UE3JavaChartboost.ChartboostInstance;
		chartboost.ShowInterstitial("Main Menu");
		assertEquals("Main Menu", chartboost.FirstInterstitialLocation);
		idle();
		// The display work is posted, so the first interstitial counts as shown only after idle
		// runs it.
		assertTrue(chartboost.bHasShownFirstInterstitial);
		chartboost.ShowInterstitial("Game Over");
		idle();
		assertFalse(Chartboost.hasInterstitial("Game Over"));
		// A later location does not replace the first one remembered.
		assertEquals("Main Menu", chartboost.FirstInterstitialLocation);
		app.onBackPressed();
		// Back was consumed by the shown interstitial, so the activity is not finishing.
		assertFalse(app.isFinishing());
	}

	@Test
	public void tapjoyOfferWallRewardsEarnedPoints()
	{
		// While not connected, the offer wall shows nothing and reports nothing.
		UE3JavaTapjoy.TapjoyInstance.bIsConnected = false;
		UE3JavaTapjoy.TapjoyInstance.ShowOfferWall();
		assertCalls(asList());
		UE3JavaTapjoy.TapjoyInstance.bIsConnected = true;
		UE3JavaTapjoy.TapjoyInstance.ShowOfferWall();
		assertTrue(TapjoyConnect.getTapjoyConnectInstance().completeOffer(25));
		// The hide comes before the reward; a wall closed with no completed offer reports only the
		// hide.
		assertCalls(asList("NativeCallback_TapjoyOfferWallHidden()", "NativeCallback_GiveTapjoyReward(25)"));
		UE3JavaTapjoy.TapjoyInstance.ShowOfferWall();
		assertCalls(asList("NativeCallback_TapjoyOfferWallHidden()"));
	}

	@Test
	public void applovinVideoRewardsWhenReady()
	{
		UE3JavaApplovin.ApplovinInstance.ShowVideo();
		// Every video, not only the first, is rewarded with the fixed key AppLovin.
		assertCalls(asList("NativeCallback_ApplovinVideoReward(\"AppLovin\")"));
		UE3JavaApplovin.ApplovinInstance.ShowVideo();
		assertCalls(asList("NativeCallback_ApplovinVideoReward(\"AppLovin\")"));
		int shown = AppLovinInterstitialAd.sShownCount;
		UE3JavaApplovin.ApplovinInstance.ShowInterstitial();
		assertEquals(shown + 1, AppLovinInterstitialAd.sShownCount);
	}

	@Test
	public void unityAdsRewardedVideo()
	{
		assertTrue(UE3JavaApplifierImpact.Instance.CanShowCampaigns());
		UE3JavaApplifierImpact.Instance.ShowImpact("coins");
		assertCalls(asList("NativeCallback_DoDeferredCommand(\"applifierImpactWillOpen_CallBack\")", "NativeCallback_DoSomeReward(\"coins\")",
			"NativeCallback_DoDeferredCommand(\"applifierImpactWillClose_CallBack\")"));
		UE3JavaApplifierImpact.Instance.onVideoCompleted("coins", true);
		UE3JavaApplifierImpact.Instance.onVideoCompleted(null, false);
		// Completions reported after the show, even with a null key, give no further reward.
		assertCalls(asList());
	}

	@Test
	public void everyplayRecordsPausesPlaysAndKeepsMetadata()
	{
		UE3JavaEveryplay everyplay = UE3JavaEveryplay.EveryplayInstance;
		everyplay.StartRecording();
		everyplay.PauseRecording();
		assertTrue(Everyplay.isPaused());
		everyplay.StartRecording();
		assertTrue(Everyplay.isRecording() && !Everyplay.isPaused());
		everyplay.PlayLastRecording();
		assertFalse(Everyplay.isRecording());
		assertEquals("last recording", Everyplay.sPlaying);
		everyplay.SetMetadata("{\"level\":3}");
		// Text that is not JSON leaves the earlier metadata in place.
		everyplay.SetMetadata("not json");
		assertEquals("{\"level\":3}", Everyplay.sSessionData.toString());
	}
}
