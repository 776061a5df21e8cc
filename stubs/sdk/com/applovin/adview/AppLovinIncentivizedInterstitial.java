/*
 * Stand-in for AppLovin's rewarded video. preload makes an ad ready (later); show plays it to its end
 * and verifies the reward (the amount of the currency the stand-in's ad offers); dismiss closes a
 * playing video before its end, and no reward comes. A shown ad is used up: the next needs another preload.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AppLovinAd mAd = null;
	private boolean mPlaying = false;

	public static AppLovinIncentivizedInterstitial create(Activity activity)
	{
		return AppLovinSdk.isInitialized() ? new AppLovinIncentivizedInterstitial() : null;
	}

	public void preload(final AppLovinAdLoadListener listener)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mAd = new AppLovinAd() {};
				if (listener != null)
				{
					listener.adReceived(mAd);
				}
			}
		});
	}

	public boolean isAdReadyToDisplay()
	{
		return mAd != null;
	}

	public void show(Activity activity, final AppLovinAdRewardListener listener)
	{
		final AppLovinAd Ad = mAd;
		mAd = null;
		mPlaying = true;
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (Ad == null)
				{
					listener.validationRequestFailed(null, -1);
					return;
				}
				if (!mPlaying)
				{
					listener.userDeclinedToViewAd(Ad);
					return;
				}
				Map<String, String> Reward = new HashMap<String, String>();
				Reward.put("currency", "Coins");
				Reward.put("amount", "10");
				mPlaying = false;
				listener.userRewardVerified(Ad, Reward);
			}
		});
	}

	public void dismiss()
	{
		mPlaying = false;
	}
}
