/* Stand-in for AppLovin's SDK entry point. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk
{
	static boolean sInitialized = false;

	public static void initializeSdk(Context context)
	{
		sInitialized = true;
	}

	public static boolean isInitialized()
	{
		return sInitialized;
	}
}
