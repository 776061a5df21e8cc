package com.evralin.gunnerzandroid;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

//AppLovin video wrapper class. Handles all AppLovin SDK functionality for video ads
public class UE3JavaApplovin implements AppLovinAdRewardListener
{
	//Static instance for access from other classes
	public static UE3JavaApplovin ApplovinInstance;
	
	//Pointer to the game activity
	protected UE3JavaApp mGameActivity = null;
	
	/**
	 * Created once in Init. It stays null if creation failed, so every use checks it first.
	 */
	AppLovinIncentivizedInterstitial VideoAd = null;

	public void Init(UE3JavaApp InActivity)
	{
		// Store this locally for later use
		mGameActivity = InActivity;
        AppLovinSdk.initializeSdk(mGameActivity.getApplicationContext());

		VideoAd = AppLovinIncentivizedInterstitial.create(InActivity);
		if (VideoAd != null)
		{
			Logger.LogOut("UE3JavaAppLovin::Init INIT VideoAd COMPLETE");
			// Preloading at init lets ShowVideo find the ad ready. The null listener means the
			// load result is not reported.
			VideoAd.preload(null);
		}
		else
		{
			Logger.LogOut("UE3JavaAppLovin::Init FAILED TO INIT VideoAd");
		}
	}
	
	
	//Shows an AppLovin interstitial ad
	public void ShowInterstitial()
	{
		// Requires Init to have set mGameActivity.
		AppLovinInterstitialAd.show(mGameActivity);
	}


	public void ShowVideo()
	{
		// A video that is not ready is skipped with a log, not queued.
		if (VideoAd != null && VideoAd.isAdReadyToDisplay())
		{
			VideoAd.show(mGameActivity, this);
			// A shown ad is used up, so the next one is preloaded.
			VideoAd.preload(null);
		}
		else if (VideoAd == null)
		{
			Logger.LogOut("ShowVideo VideoAd object is null");
		}
		else if (!VideoAd.isAdReadyToDisplay())
		{
			Logger.LogOut("ShowVideo VideoAd.isAdReadyToDisplay():" + VideoAd.isAdReadyToDisplay());
		}
	}

	
	public void VideoDismiss()
	{
		if (VideoAd != null)
			VideoAd.dismiss();
	}
	

	@Override
	public void userRewardVerified(AppLovinAd ad, Map response)
	{
		// Copies the SDK's raw Map into a typed one. Missing keys give null, which only shows up
		// in the log.
		Map<String, String> Response = new HashMap<String, String>(response);
		String currencyName = Response.get("currency");
		String amountGiven = Response.get("amount");
		
		//Log the verified reward, then notify the game with a generic AppLovin reward
		Logger.LogOut("**** Applovin video reward verified - " + amountGiven + " " + currencyName);
		
		// The reward is always the fixed string "AppLovin", whatever currency or amount was
		// verified.
		UE3JavaApp.NativeCallback_ApplovinVideoReward("AppLovin");
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map response)
	{
		//Not needed. Just here as filler
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map response)
	{
		//Not needed. Just here as filler
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int errorCode)
	{
		Logger.LogOut("**** Applovin video reward validation request failed " + errorCode);
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad)
	{
		Logger.LogOut("**** Applovin video reward user declined to view ad");
	}
}
