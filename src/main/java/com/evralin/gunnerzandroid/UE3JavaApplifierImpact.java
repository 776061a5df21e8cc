package com.evralin.gunnerzandroid;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

//Unity Ads video wrapper class. Handles all Unity Ads SDK functionality for incentivised video ads
public class UE3JavaApplifierImpact implements IUnityAdsListener
{
	//Static instance for access from other classes
	public static UE3JavaApplifierImpact Instance = null;
	
	//Pointer to the game activity
	private UE3JavaApp GameActivity = null;
	

	//Called on app launch to initialize the SDK
	public void Init(UE3JavaApp OwnerActivity)
	{
		//Save the game activity
		GameActivity = OwnerActivity;
		
		UnityAds.init(OwnerActivity, "YOUR_UNITY_ADS_GAME_ID", this);
	}
	
	
	//Shows an applifier campaign using the given reward string
	public void ShowImpact(String InRewardString)
	{
		// Both checks must pass. Otherwise both flags are logged and nothing is shown.
		if(UnityAds.canShow() && UnityAds.canShowAds())
		{
			// The zone is set before the reward key, and the key applies to this zone.
			UnityAds.setZone("incentivisedVideoZone");
			
			//Tell the SDK what the reward should be
			if (!UnityAds.setRewardItemKey(InRewardString)) 
			{
				Logger.LogOut("*** Failed to set reward");
			}
			
			
			//Actually show the ad. If we failed, tell it
			if(!UnityAds.show())
			{
				Logger.LogOut("*** Failed to show ad");
			}
		}
		
		else
		{
			Logger.LogOut("canShow = " + UnityAds.canShow() + " canShowAds = " + UnityAds.canShowAds());
		}
	}
	
	
	//Check if we can actually show any campaigns. Returns true only if one or more are available
	public boolean CanShowCampaigns()
	{
		return UnityAds.canShow() && UnityAds.canShowAds();
	}
	
	
	public void onResume()
	{
		// Points the SDK at the current activity each time it resumes.
		UnityAds.changeActivity(GameActivity);
	}

	
	@Override
	public void onHide()
	{
		// The native side matches these exact command strings.
		GameActivity.NativeCallback_DoDeferredCommand("applifierImpactWillClose_CallBack");
	}
	
	@Override
	public void onShow()
	{
		GameActivity.NativeCallback_DoDeferredCommand("applifierImpactWillOpen_CallBack");
	}

	@Override
	public void onVideoStarted()
	{
	}
	
	
	//Has the ad been watched?
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped)
	{
		// A reward is given only when the video was watched to the end and a key was returned.
		if(skipped == false && rewardItemKey != null)
		{
			GameActivity.NativeCallback_DoSomeReward(rewardItemKey);
		}
	}

	@Override
	public void onFetchCompleted()
	{
	}

	@Override
	public void onFetchFailed()
	{
	}
}
