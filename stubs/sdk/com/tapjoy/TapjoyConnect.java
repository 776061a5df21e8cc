/*
 * Stand-in for the Tapjoy SDK's offer wall and point balance. showOffers opens the wall and the user
 * closes it again; points are earned only by offers completed on the open wall, which only a test
 * can do (completeOffer). Callbacks come later, posted to the main looper.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect
{
	public static final int VIEW_TYPE_OFFER_WALL = 0;
	private static final String CURRENCY = "Points";
	private static TapjoyConnect sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TapjoyViewNotifier mViewNotifier;
	private boolean mWallOpen = false;
	private int mPoints = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags, final TapjoyConnectNotifier notifier)
	{
		sInstance = new TapjoyConnect();
		sInstance.mHandler.post(new Runnable() { public void run() { notifier.connectSuccess(); } });
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sInstance;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier)
	{
		mViewNotifier = notifier;
	}

	public void showOffers()
	{
		mWallOpen = true;
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mViewNotifier.viewWillOpen(VIEW_TYPE_OFFER_WALL);
				mViewNotifier.viewDidOpen(VIEW_TYPE_OFFER_WALL);
				mHandler.post(new Runnable()
				{
					public void run()
					{
						mWallOpen = false;
						mViewNotifier.viewWillClose(VIEW_TYPE_OFFER_WALL);
						mViewNotifier.viewDidClose(VIEW_TYPE_OFFER_WALL);
					}
				});
			}
		});
	}

	/** An offer the user completed on the open wall; only a test calls this. */
	public boolean completeOffer(int points)
	{
		if (mWallOpen)
		{
			mPoints += points;
		}
		return mWallOpen;
	}

	public void getTapPoints(final TapjoyNotifier notifier)
	{
		final int Points = mPoints;
		mHandler.post(new Runnable() { public void run() { notifier.getUpdatePoints(CURRENCY, Points); } });
	}

	/** Spends the points and reports the balance left, as Tapjoy's spend response does. */
	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier)
	{
		final boolean Enough = amount >= 0 && amount <= mPoints;
		if (Enough)
		{
			mPoints -= amount;
		}
		final int Balance = mPoints;
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (Enough)
				{
					notifier.getSpendPointsResponse(CURRENCY, Balance);
				}
				else
				{
					notifier.getSpendPointsResponseFailed("Balance too low");
				}
			}
		});
	}
}
