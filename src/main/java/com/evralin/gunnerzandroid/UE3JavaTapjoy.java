package com.evralin.gunnerzandroid;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

/**
 * Tapjoy offer wall. When it closes, the whole point balance is spent and native code is told of
 * the reward.
 */
public class UE3JavaTapjoy {
	
	public class UE3TapjoyViewNotifier implements TapjoyViewNotifier
	{				
		@Override
		public void viewWillOpen( int viewType )
		{ 
			Logger.LogOut( "**** Video is about to be shown" );
		}
		@Override
		public void viewDidOpen( int viewType )
		{ 
			Logger.LogOut( "**** Offerwall has been shown" );
		}
		@Override
		public void viewWillClose( int viewType )
		{ 
			Logger.LogOut( "**** Offerwall is about to go away" );
		}
		@Override
		public void viewDidClose( int viewType )
		{ 
			Logger.LogOut( "**** Offerwall has closed" );

			// Check how many points the user has and spend them all to grant the reward.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints( new TapjoyNotifier()
			{
				@Override
				public void getUpdatePoints( String currencyName, int pointTotal )
				{ 
					Logger.LogOut( "***** getUpdatePoints pointTotal = "+pointTotal );
					
					//spend all using the style we prefer
					TapjoyConnect.getTapjoyConnectInstance().spendTapPoints( pointTotal, new UE3TapjoySpendPointsNotifier( pointTotal ) );
					
					// notify native side that the offer wall is hidden
					UE3JavaApp.NativeCallback_TapjoyOfferWallHidden();
				}

				@Override
				public void getUpdatePointsFailed( String error )
				{ 
					Logger.LogOut( "**** getUpdatePointsFailed - " + error );

					// notify native side that the offer wall is hidden
					UE3JavaApp.NativeCallback_TapjoyOfferWallHidden();
				}
			});
		}		
	}

	/**
	 * Receives the result of spending the points after the offer wall closes.
	 */
	public class UE3TapjoySpendPointsNotifier implements TapjoySpendPointsNotifier
	{				
		// The points being spent; the response gives the balance left after spending them.
		private int mSpentPoints;
		
		public UE3TapjoySpendPointsNotifier( int SpentPoints )
		{
			mSpentPoints = SpentPoints;
		}
		
		@Override
		public void getSpendPointsResponse( String currencyName, int pointTotal )
		{ 
			Logger.LogOut( "**** getSpendPointsResponse: " + pointTotal );
			// A reward is given only for a positive amount spent. Zero or less grants nothing.
			if( mSpentPoints > 0 )
			{
				UE3JavaApp.NativeCallback_GiveTapjoyReward(mSpentPoints);
			}
		}

		@Override
		public void getSpendPointsResponseFailed( String error )
		{ 
			Logger.LogOut( "**** getSpendPointsResponseFailed - " + error );
		}		
	}

	public static UE3JavaTapjoy TapjoyInstance; 

	protected UE3JavaApp mGameActivity = null;
	
	/**
	 * Bool to indicate success of connectSuccess or connectFail 
	 */
	boolean bIsConnected = false;
	
	public void Init( UE3JavaApp InActivity )
	{
		mGameActivity = InActivity;
		
		Hashtable<String,String> flags = new Hashtable<String,String>();        
		// The flag turns on Tapjoy's own logging.
		flags.put("enable_logging", "true");
		
		String AppId = mGameActivity.getResources().getString( R.string.TapjoyAppId );
		String AppSecret = mGameActivity.getResources().getString( R.string.TapjoyAppSecret );
		
		// bIsConnected becomes true only in connectSuccess. Until then ShowOfferWall does nothing.
		TapjoyConnect.requestTapjoyConnect( mGameActivity.getApplicationContext(), 
				AppId, AppSecret, flags,
				new TapjoyConnectNotifier() {
				    public void connectSuccess() {
				    	Logger.LogOut( "TapjoyAndroid connectSuccess" );
						bIsConnected = true;
				    }
				    public void connectFail() {
				    	Logger.LogOut( "TapjoyAndroid connectFail" );
						bIsConnected = false;
				    }
		});
	}
	
	public void ShowOfferWall()
	{
		if( bIsConnected )
		{
			TapjoyConnect.getTapjoyConnectInstance().showOffers();	
			TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier( new UE3TapjoyViewNotifier() );
		}
	}
}
