/*
 * Stand-in for the Chartboost SDK (interstitials only): caching asks the delegate and then holds an
 * ad for the location; showing displays a cached one or fails with NO_AD_FOUND; Back closes a shown
 * one. Delegate callbacks come later, posted to the main looper.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static ChartboostDelegate sDelegate = new ChartboostDelegate() {};
	private static final Set<String> sCached = new HashSet<String>();
	private static String sShown = null;
	private static boolean sStarted = false;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		sStarted = true;
	}

	public static void setLoggingLevel(CBLogging.Level level) {}
	public static void setDelegate(ChartboostDelegate delegate) { sDelegate = delegate; }
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}

	public static void onDestroy(Activity activity)
	{
		sShown = null;
	}

	public static boolean hasInterstitial(String location)
	{
		return sCached.contains(location);
	}

	public static void cacheInterstitial(final String location)
	{
		sHandler.post(new Runnable()
		{
			public void run()
			{
				if (!sStarted)
				{
					sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				}
				else if (sDelegate.shouldRequestInterstitial(location))
				{
					sCached.add(location);
					sDelegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static void showInterstitial(final String location)
	{
		sHandler.post(new Runnable()
		{
			public void run()
			{
				if (!sCached.contains(location))
				{
					sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
				else if (sDelegate.shouldDisplayInterstitial(location))
				{
					sCached.remove(location);
					sShown = location;
					sDelegate.didDisplayInterstitial(location);
				}
			}
		});
	}

	/** Closes the shown interstitial: true when there was one, so the activity keeps its Back. */
	public static boolean onBackPressed()
	{
		if (sShown == null)
		{
			return false;
		}
		final String Location = sShown;
		sShown = null;
		sHandler.post(new Runnable()
		{
			public void run()
			{
				sDelegate.didCloseInterstitial(Location);
				sDelegate.didDismissInterstitial(Location);
			}
		});
		return true;
	}
}
