package com.evralin.gunnerzandroid;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class UE3JavaChartboost
{
	protected UE3JavaApp mGameActivity = null;
	public static UE3JavaChartboost ChartboostInstance;

	public boolean bHasShownFirstInterstitial = false;
	public String FirstInterstitialLocation = null;
	public boolean bHasRequestedFirstInterstitial = false;

	public void Init(final UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
		String AppId, AppSignature;
		if (mGameActivity.Packaging == UE3JavaBuildSettings.PackageType.GOOGLE)
		{
			AppId = mGameActivity.getResources().getString(R.string.CBAppId);
			AppSignature = mGameActivity.getResources().getString(R.string.CBAppSig);
		}
		else
		{
			AppId = mGameActivity.getResources().getString(R.string.CBAppIdAmazon);
			AppSignature = mGameActivity.getResources().getString(R.string.CBAppSigAmazon);
		}
		
		Chartboost.startWithAppId(mGameActivity, AppId, AppSignature);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(delegate);
		Chartboost.onCreate(mGameActivity);
		
	}

	public void OnStart()
	{
		Logger.LogOut("UE3JavaChartboost::onStart");
		Chartboost.onStart(mGameActivity);
		Chartboost.cacheInterstitial("Startup");
	}
	public void OnStop()
	{
		Chartboost.onStop(mGameActivity);
	}
	public void OnPause()
	{
		Chartboost.onPause(mGameActivity);
	}
	public void OnResume()
	{
		Chartboost.onResume(mGameActivity);
	}
	public boolean OnBackPressed()
	{
		return Chartboost.onBackPressed();
	}
	public void OnDestroy()
	{
		Chartboost.onDestroy(mGameActivity);
	}
	
	public void ShowInterstitial(String Location)
	{
		if (bHasRequestedFirstInterstitial == false)
		{
			//Only remember the first interstitial requested
			bHasRequestedFirstInterstitial = true;
			FirstInterstitialLocation = Location;
		}
		Logger.LogOut("UE3Chartboost::ShowInterstitial " + Location + " has ad for location:" + Chartboost.hasInterstitial(Location));
		if (Chartboost.hasInterstitial(Location) == false)
		{
			Chartboost.cacheInterstitial(Location);
		}
		Chartboost.showInterstitial(Location);
	}
	
	//This is the callback for all things related to Chartboost
	//if you are unfamiliar with using inner classes like this, this defines the overriden functions
	//This means it defines the methods that are called when a callback from chartboost is intercepted
	private ChartboostDelegate delegate = new ChartboostDelegate()
	{
		/*
		 * Whether or not the interstitial should be loaded, displayed or retrieved from cache.
		 * Return true if you wish the interstitial to be loaded, displayed or retrieved.
		 */
		@Override
		public boolean shouldRequestInterstitial(String location)
		{
			Logger.LogOut("Chartboost Callback - SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null") + "'");
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			Logger.LogOut("Chartboost Callback - SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null") + "'");
			return true;
		}

		/*
		 * Called after an interstitial has been displayed on the screen.
		 */
		@Override
		public void didDisplayInterstitial(String location)
		{
			bHasShownFirstInterstitial = true;
			Logger.LogOut("Chartboost Callback - DID DISPLAY INTERSTITIAL: "+(location != null? location:"null"));
		}

		/*
		 * Called after an interstitial has been loaded from the Chartboost API servers and cached locally.
		 */
		@Override
		public void didCacheInterstitial(String location)
		{
			Logger.LogOut("Chartboost Callback - DID CACHE INTERSTITIAL '" + (location != null ? location : "null") + "'");
			Logger.LogOut("        bHasRequestedFirstInterstitial:" + bHasRequestedFirstInterstitial + " bHasShownFirstInterstitial:" + bHasShownFirstInterstitial);
			if (bHasRequestedFirstInterstitial && !bHasShownFirstInterstitial)
			{
				Logger.LogOut("Wants to show first interstitial for location:" + (FirstInterstitialLocation != null ? FirstInterstitialLocation : "Default"));
			}
		}

		/*
		 * Called after a cached interstitial has been removed from cache.
		 */
		@Override
		public void didDismissInterstitial(String location)
		{
			Logger.LogOut("Chartboost Callback - DID DISMISS INTERSTITIAL: "+(location != null? location:"null"));
		}

		@Override
		public void didCloseInterstitial(String location)
		{
			Logger.LogOut("Chartboost Callback - DID CLOSE INTERSTITIAL: "+(location != null? location:"null"));
		}

		/*
		 * Called after a user has clicked into the appstore from an interstitial.
		 */
		@Override
		public void didClickInterstitial(String location)
		{
			Logger.LogOut("Chartboost Callback - DID CLICK INTERSTITIAL: "+(location != null? location:"null"));
		}
		
		/*
		 * Called after an interstitial has failed to load (Eg. After a 404 network error)
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			Logger.LogOut("Chartboost Callback - DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + "' Error: " + error.name());
		}

		/*
		 * Called after the more:apps page has been requested and retrieved. This and all didCache callbacks are for more:apps requests.
		 */
		@Override
		public void didCacheMoreApps(String location)
		{
			Logger.LogOut("Chartboost Callback - DID CACHE MORE APPS: "+(location != null? location:"null"));
		}

		/*
		 * Called after the more apps page has been closed by the user.
		 */
		@Override
		public void didCloseMoreApps(String location)
		{
			Logger.LogOut("Chartboost Callback - DID CLOSE MORE APPS: "+(location != null? location:"null"));
		}

		/*
		 * Called after a user has clicked into the appstore from the more apps page.
		 */
		@Override
		public void didClickMoreApps(String location)
		{
			Logger.LogOut("Chartboost Callback - DID CLICK MORE APPS: "+(location != null? location:"null"));
		}

		/*
		 * Called after the more apps page has been dismissed.
		 */
		@Override
		public void didDismissMoreApps(String location)
		{
			Logger.LogOut("Chartboost Callback - DID DISMISS MORE APPS "+(location != null? location:"null"));
		}

		/*
		 * Called after an more apps page has failed to load (Eg. After a 404 network error)
		 */
		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
		{
			Logger.LogOut("Chartboost Callback - DID FAIL TO LOAD MOREAPPS "+(location != null? location:"null")+" Error: "+error.name());
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error)
		{
			Logger.LogOut("Chartboost Callback - DID FAILED TO RECORD CLICK "+(uri != null? uri:"null")+", error: "+error.name());
		}

		/*
		 * Whether or not the more:apps page should be displayed. Return true to allow it.
		 */
		@Override
		public boolean shouldDisplayMoreApps(String location)
		{
			Logger.LogOut("Chartboost Callback - SHOULD DISPLAY MORE APPS: "+(location != null? location:"null"));
			return true;
		}

		/*
		 * Return true if you want to allow your app to display a video ad.
		 * Return true to display a video; return false to block it.
		 */
		@Override
		public boolean shouldDisplayRewardedVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null) ? location : "null"));
			return true;
		}

		/*
		 * Whether or not the more:apps page should be requested and retrieved. Return true to allow it.
		 */
		@Override
		public boolean shouldRequestMoreApps(String location)
		{
			Logger.LogOut("Chartboost Callback - SHOULD REQUEST MORE APPS: "+(location != null? location:"null"));
			return true;
		}
		
		/*
		 * willDisplayVideo() is called whenever we are about to show a video.
		 */
		@Override
		public void willDisplayVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - WILL DISPLAY VIDEO '%s'", location));
		}
		
		/*
		 * didCompleteRewardedVideo is called whenever a video is completely watched. The int reward lets you know how many credits the user was awarded.
		 */
		@Override
		public void didCompleteRewardedVideo(String location, int reward)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
		}

		/*
		 * didDismissRewardedVideo is called whenever a video is dismissed.
		 * The video can be dismissed by reaching the end and pressing the close button, or by pressing the back button before the end.
		 */
		@Override
		public void didDismissRewardedVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
		}
		
		/*
		 * didCloseRewardedVideo is called after the rewarded video has been closed
		 */

		@Override
		public void didCloseRewardedVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
		}
		
		/*
		 * didClickRewardedVideo is called whenever the user clicks on the install button during the playing of the video.
		 */
		@Override
		public void didClickRewardedVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
		}
		
		/*
		 * didCacheRewardedVideo indicates whether a video has finished caching.
		 */
		@Override
		public void didCacheRewardedVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
		}
		
		/*
		 * didFailToLoadRewardedVideo indicates a video has failed to download.
		 */
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
		}
		
		/*
		 * didDisplayRewardedVideo indicates a video has been displayed.
		 */
		@Override
		public void didDisplayRewardedVideo(String location)
		{
			Logger.LogOut(String.format("Chartboost Callback - DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
		}
		
	};
}
