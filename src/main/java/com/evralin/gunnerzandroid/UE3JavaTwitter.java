package com.evralin.gunnerzandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

// Java twitter class. Used to interface to the twitter API.
// There should only be one instance of this class, which is used by the game
//   and the twitter task classes, etc.
public class UE3JavaTwitter
{
    // instance of the twitter account
    public static UE3JavaTwitter TwitterInstance;

    // consumer key
    private String OAuthConsumerKey = "";
    // oauth secret
    private String OAuthConsumerSecret = "";

    /**
     * onNewIntent accepts only intents whose data starts with this value. It is also the callback
     * sent with the request token, so both uses must stay the same.
     */
    private final String OAuthCallbackUrl = "oauth://com.evralin.gunnerzandroid";

    // twitter oauth urls
    private final String  URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    private final String     URL_TWITTER_OAUTH_REQUEST    = "https://api.twitter.com/oauth/request_token";
    private final String     URL_TWITTER_OAUTH_ACCESS     = "https://api.twitter.com/oauth/access_token";
	private final String     URL_TWITTER_OAUTH_AUTHORIZE  = "https://api.twitter.com/oauth/authorize";
	private final String     URL_TWITTER_REST_BASE		  = "https://api.twitter.com/1.1/";

	// shared preferences
	private final String PREFERENCE_NAME = "twitter_oauth";
	private final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	private final String PREF_KEY_TWITTER_LOGIN = "isTwitterLoggedIn";
	private final String PREF_KEY_USER_NAME = "username";
	private final String PREF_KEY_USER_ID = "userid";
	private static SharedPreferences sharedPreferences;


	// the reference to the game activity, we accept all intents from this and process them accordingly
	private UE3JavaApp mGameActivity;

	// twitter stuff
	public Twitter twitter;
	public RequestToken requestToken;
	
	private String UserName = "";
	private String UserID = "";
	private String AccessToken = "";
	private int NumAccounts = 0;

	private String PendingTweet = "";
	private String PendingImage = "";
	private boolean bHasBeenInitialized = false;

	/**
	 * Only the first call takes effect; later calls keep the first activity. The stored name and
	 * id are restored only when the login flag was saved.
	 */
	public void Init(UE3JavaApp InActivity)
	{
		if( !bHasBeenInitialized )
		{
			Logger.LogOut("JavaTwitter: Initialize");
			mGameActivity = InActivity;

			 // The preferences are opened under the package name. They must be assigned before
			 // IsLoggedIn runs below, since every method that reads them depends on this.
			 sharedPreferences = mGameActivity.getApplicationContext().getSharedPreferences(
	                mGameActivity.getPackageName(), Context.MODE_PRIVATE);
			
			bHasBeenInitialized = true;
			if( IsLoggedIn() )
			{
				UserName = sharedPreferences.getString(PREF_KEY_USER_NAME, "");
				UserID = sharedPreferences.getString(PREF_KEY_USER_ID, "");
				NumAccounts = 1;
			}
		}
	}

	/**
	 * Returns true only when a login task was started, that is, while no user id is held. In that
	 * case the given key and secret replace any earlier ones.
	 */
	public boolean AuthorizeAccounts(String ConsumerKey,String ConsumerSecret)
	{
		// we store the key/secret locally, they are used by the login and tweet tasks;
		//   when no user is known yet they are replaced and a login is started
		if( OAuthConsumerKey == null || OAuthConsumerKey == "" )
		{
			OAuthConsumerKey = ConsumerKey;
			Logger.LogOut("AuthorizeAccounts setting OAuthConsumerKey");
		}
		if( OAuthConsumerSecret == null || OAuthConsumerSecret == "")
		{
			OAuthConsumerSecret = ConsumerSecret;
			Logger.LogOut("AuthorizeAccounts setting OAuthConsumerSecret");
		}

		boolean bRequestedAuth = false;
	    if( UserID == "" )
		{
	    	// attempt login
			OAuthConsumerKey = ConsumerKey;
			OAuthConsumerSecret = ConsumerSecret;
			Logger.LogOut("Starting twitter auth");
			LoginToTwitter();
			bRequestedAuth = true;
	    }

		return bRequestedAuth;
	}

	public void DeInit()
	{
		mGameActivity = null;
	}

	public int GetNumAccounts()
	{
		return NumAccounts;
	}

	public void LogoutFromTwitter()
	{
		Logger.LogOut( "JavaTwitter: LogoutFromTwitter" );

		// Clear the shared preferences
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.remove(PREF_KEY_OAUTH_TOKEN);
		e.remove(PREF_KEY_OAUTH_SECRET);
		e.remove(PREF_KEY_TWITTER_LOGIN);
		e.remove(PREF_KEY_USER_NAME);
		e.remove(PREF_KEY_USER_ID);

		e.commit();

		UserName = "";
		UserID = "";
		NumAccounts = 0;
	}

    /**
     * Function to login twitter
     * */
    public void LoginToTwitter()
    {
		Logger.LogOut( "JavaTwitter: LoginToTwitter" );
		UE3JavaTwitter jtwit = UE3JavaTwitter.TwitterInstance;
		// Nothing happens until TwitterInstance is set.
		if( jtwit != null )
		{
            // Check if already logged in
    		if (!IsLoggedIn())
    		{
    			// Kick off a task to login to twitter
    			LoginToTwitterTask LoginTask = new LoginToTwitterTask();
    			LoginTask.execute();
    		}
    		else
    		{
    			Logger.LogOut("Already Logged into twitter");
    		}
		}
    }
    
    /**
    * Check user already logged in your application using twitter Login flag is
    * fetched from Shared Preferences
    * */
   public boolean IsLoggedIn()
   {
	   	return sharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
   }

    /**
     * Function to verify the access token returned from twitter
     * access token is then used to do authenticated api requests
    */
    public void onNewIntent( Intent intent )
    {
    	// Intents are ignored before Init and once logged in. An already stored login is never
    	// replaced this way.
    	if( bHasBeenInitialized == true )
    	{
			// we need to collect the access toke here, this can only be done if we have what we
			// need, i.e. the consumer keys i.e. we are initialized
			if( !IsLoggedIn() )
			{
				Uri uri = intent.getData();
				if ( uri != null && uri.toString().startsWith(OAuthCallbackUrl) )
				{
				    // oAuth verifier
				    String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
		
				    // Get the access token
				    TwitterGetAccessTokenTask Task = new TwitterGetAccessTokenTask();
				    Task.execute(verifier);
				}
			}
    	}
    }

	/*
	 * Tweet text
	 */
	public void Tweet( String UserMessage )
	{
		TweetImage( UserMessage, "" );
	}
	
	/*
	 * Tweet text with the image file at ImagePath attached (none when ImagePath is empty)
	 */
	public void TweetImage( String UserMessage, String ImagePath )
	{
		Logger.LogOut( "JavaTwitter: SendTweet" );

		// When not logged in, the message is held until the access token task finishes. Only the
		// latest message is kept.
		if( !IsLoggedIn() )
		{
			// login to twitter
			LoginToTwitter();

			// and save the tweet to send it.
			PendingTweet = UserMessage;
			PendingImage = ImagePath;
		}
		else
		{
			UpdateTwitterStatus Task = new UpdateTwitterStatus();
			Task.execute(UserMessage, ImagePath);
		}
	}


	/**
	 * Just returns the account name
	 */
	public String GetAccountName()
	{
		return UserName;
	}

	/**
	 * Just returns the account id
	 */
	public String GetAccountId()
	{
		return UserID;
	}
	
	/*
	 * Twitter login to twitter class
	 */
	private class LoginToTwitterTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
            Logger.LogOut( "LoginToTwitterTask::doInBackground start" );
			Boolean Result = true;

		   	// Build twitter configuration
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(OAuthConsumerKey);
			builder.setOAuthConsumerSecret(OAuthConsumerSecret);
			
			builder.setOAuthAuthenticationURL(URL_TWITTER_OAUTH_REQUEST);
			builder.setOAuthAccessTokenURL(URL_TWITTER_OAUTH_ACCESS);
			builder.setOAuthAuthorizationURL(URL_TWITTER_OAUTH_AUTHORIZE);
			builder.setOAuthRequestTokenURL(URL_TWITTER_OAUTH_REQUEST);
			builder.setRestBaseURL(URL_TWITTER_REST_BASE);

			
			Configuration configuration = builder.build();

			// Build twitter instance
			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();

			try
			{
				// Set twitter callback url
				requestToken = twitter.getOAuthRequestToken(OAuthCallbackUrl);

				// Open the authentication page; the callback comes back through onNewIntent
				Intent authIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()) );
				// A failure is told in onPostExecute; else the game hears through
				// NativeCallback_TwitterAuthDone after the browser redirects back.
				mGameActivity.startActivity(authIntent);
			}
			catch( TwitterException e )
			{
				e.printStackTrace();
				Result = false;
			}
			catch( Exception e )
			{
	            Logger.LogOut( "JavaTwitter error: " + e.getMessage() );
	            e.printStackTrace();
	            Result = false;
			}
			return Result;
		}


	    @Override
	    protected void onPostExecute(Boolean result)
        {
            Logger.LogOut( "JavaTwitter::LoginToTwitterTask::onPostExecute result:" + result.toString() );
            // The login failed before the browser opened: the game is told, and a pending tweet fails.
            if( !result )
            {
                UE3JavaApp.NativeCallback_TwitterAuthDone(false);
                if( PendingTweet.length() > 0 )
                {
                    UpdateTwitterStatus Task = new UpdateTwitterStatus();
                    Task.execute(PendingTweet, PendingImage);
                }
            }
        }

	}
		
	   
	/**
	 * Update the twitter status
	 * */
	class UpdateTwitterStatus extends AsyncTask<String, String, Boolean>
	{
	    /**
	     * Sends the tweet with the stored access token
	     * */
	    @Override
	    protected Boolean doInBackground(String... args)
	    {
	        Boolean Result = true;
	        
	        // Checked again here because a pending tweet is sent even after a failed login.
	        if( !IsLoggedIn() )
	        {
	            Logger.LogOut( "JavaTwitter: Not logged in so can't tweet" );
	            Result = false;
	        }
	        else
	        {
		        // The first argument is posted, with the image file the second one names attached
		        // unless it is empty.
		        String status = args[0];
		        Logger.LogOut("UpdateTwitterStatus::doInBackground status:" + status );
		 
		   		// Build twitter configuration
				ConfigurationBuilder builder = new ConfigurationBuilder();
		        try
				{
					builder.setOAuthConsumerKey(OAuthConsumerKey);
					builder.setOAuthConsumerSecret(OAuthConsumerSecret);
					
					builder.setOAuthAuthenticationURL(URL_TWITTER_OAUTH_REQUEST);
					builder.setOAuthAccessTokenURL(URL_TWITTER_OAUTH_ACCESS);
					builder.setOAuthAuthorizationURL(URL_TWITTER_OAUTH_AUTHORIZE);
					builder.setOAuthRequestTokenURL(URL_TWITTER_OAUTH_REQUEST);
					builder.setRestBaseURL(URL_TWITTER_REST_BASE);
					
					// Access Token 
					String access_token = sharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
					// Access Token Secret
					String access_token_secret = sharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");
			
					AccessToken accessToken = new AccessToken(access_token, access_token_secret);
					// This local instance shadows the twitter field and is built from the stored
					// token alone, so it does not depend on a login run in this process.
					Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
			 
					// Update status
					StatusUpdate update = new StatusUpdate(status);
					if( args[1].length() > 0 )
					{
						update.media(new File(args[1]));
					}
					twitter4j.Status response = twitter.updateStatus(update);
			 
		            Logger.LogOut("Twitter status: " + response.getText() );
			    }
				catch( TwitterException e )
				{
		            Logger.LogOut("Twitter update error: " + e.getMessage() );
		            e.printStackTrace();
	                Result = false;
				}    	
	        }
	        return Result;
	    }
	 
	    /**
	     * After completing background task clear the pending tweet and notify the game
	     * **/
	    @Override
	    protected void onPostExecute(Boolean result)
		{
	        Logger.LogOut( "UpdateTwitterStatus result: " + result.toString() );
	        PendingTweet = "";
	        PendingImage = "";
	        UE3JavaApp.NativeCallback_TwitterRequestDone(result);
	    }
	    
	}
	
	/**
	 * Function to earn access token
	 * */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, Boolean>
	{
	    /**
	     * Exchanges the verifier for an access token and stores the login
	     * */
	    @Override
	    protected Boolean doInBackground(String... args)
	    {
	        Boolean Result = true;
	 
	        try
			{
	            // Get the access token
	            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, args[0]);
	            // AccessToken is set before the user lookup, so it may already hold a new value when
	            // a later step fails; UserID only once the user is found.
	            AccessToken = accessToken.getToken();
	            long longUserId = accessToken.getUserId();
	            
	            // Look up the user's name
	            User user = twitter.showUser(longUserId);
	            UserName = user.getName();
	            UserID = Long.toString(longUserId);
	            
	            Logger.LogOut( "Welcome " + UserName );
	            NumAccounts = 1;
	            
	            // Shared Preferences
	            SharedPreferences.Editor e = sharedPreferences.edit();
                e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
                e.putString(PREF_KEY_USER_NAME, UserName);
                e.putString(PREF_KEY_USER_ID, UserID);
                e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
                e.commit();
	        }
			catch( TwitterException e )
			{	
	            Logger.LogOut("Twitter exception: " + e.getMessage() );
	            e.printStackTrace();
	            Result = false;
	        }
			catch( Exception e )
			{
	            Logger.LogOut("Twitter error: failed to get access token");
	            Result = false;
	        }
	        return Result;
	    }

	    /**
	     * The game is told first, then any pending tweet is sent. After a failed login that send
	     * reports false through NativeCallback_TwitterRequestDone and clears the message.
	     */
	    @Override
	    protected void onPostExecute(Boolean result)
	    {
	        Logger.LogOut( "TwitterGetAccessTokenTask::onPostExecute result:" + result.toString() );
	        
	        // always call callback so unreal can continue
	        UE3JavaApp.NativeCallback_TwitterAuthDone(result);
	        
	        // did we have pending tweet?
	        if( PendingTweet.length() > 0 )
	        {
	        	// kick off the tweet again
	        	UpdateTwitterStatus Task = new UpdateTwitterStatus();
				Task.execute(PendingTweet, PendingImage);
	        }
	    }
	}
}
