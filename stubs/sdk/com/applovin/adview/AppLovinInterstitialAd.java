/* Stand-in for AppLovin's interstitial: show() puts one on screen over the activity. */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd
{
	public static int sShownCount = 0;

	public static void show(Activity activity)
	{
		sShownCount++;
		Log.i("AppLovin", "interstitial shown over " + activity.getLocalClassName());
	}
}
