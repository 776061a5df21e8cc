/*
 * Stand-in for the Unity Ads SDK: init fetches a campaign (later); once one is ready, show plays its
 * video to the end (onShow, onVideoStarted, onVideoCompleted with the reward key, onHide).
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static IUnityAdsListener sListener;
	private static boolean sCampaignReady = false;
	private static boolean sShowing = false;
	private static String sRewardItemKey = null;

	/**
	 * Always reports a fetched campaign and never calls onFetchFailed; the library fetches over
	 * the network and can fail.
	 */
	public static void init(Activity activity, String gameId, IUnityAdsListener listener)
	{
		sListener = listener;
		sHandler.post(new Runnable()
		{
			public void run()
			{
				sCampaignReady = true;
				sListener.onFetchCompleted();
			}
		});
	}

	public static void changeActivity(Activity activity) {}

	public static boolean canShow()
	{
		return sCampaignReady && !sShowing;
	}

	public static boolean canShowAds()
	{
		return sCampaignReady;
	}

	public static boolean setZone(String zoneId)
	{
		return true;
	}

	public static boolean setRewardItemKey(String rewardItemKey)
	{
		if (rewardItemKey == null || rewardItemKey.length() == 0)
		{
			return false;
		}
		sRewardItemKey = rewardItemKey;
		return true;
	}

	public static boolean show()
	{
		if (!canShow())
		{
			return false;
		}
		sShowing = true;
		final String Key = sRewardItemKey;
		sHandler.post(new Runnable()
		{
			public void run()
			{
				sListener.onShow();
				sListener.onVideoStarted();
				// Always reports the video as watched to the end; the library passes true when the
				// user skips.
				sListener.onVideoCompleted(Key, false);
				sShowing = false;
				sListener.onHide();
			}
		});
		return true;
	}
}
