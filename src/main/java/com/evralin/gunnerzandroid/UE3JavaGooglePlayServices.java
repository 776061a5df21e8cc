/*
 * Bridges a native game layer to Google Play Games services and to Drive app-data storage. Every
 * boolean entry point posts its work onto the activity's UI thread, returns true at once, and
 * reports results later through static UE3JavaApp.NativeCallback_* methods. Sign-in runs from
 * Login or Initialize to ConnectClients, then GoogleApiClient.connect, then onConnected. When
 * Drive was requested, onConnected first brings up the inner DriveClient and reaches OnLoggedIn
 * only after Drive authenticates. Failures pass through onConnectionFailed, resolution screens and
 * onActivityResult, or end in GiveUp. Reads and file operations are wrapped as GPSLoader objects
 * kept in mGPSLoaders, run on login and cancelled on logout, and ConnectClients does nothing until
 * both onStart and Initialize's posted task have run.
 */
package com.evralin.gunnerzandroid;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UE3JavaGooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{	
	/* Google Play Services clients */
	public static final int		CLIENT_NONE = 0x00;
	public static final int 	CLIENT_GAMES = 0x01;
	public static final int 	CLIENT_APPSTATE = 0x02;
	public static final int		CLIENT_DRIVE = 0x04;
	/**
	 * Bit flags OR-ed into mRequestedClients; CLIENT_ALL works out to 0x01 | 0x02 | 0x04 = 0x07.
	 */
	public static final int 	CLIENT_ALL	= CLIENT_GAMES | CLIENT_APPSTATE | CLIENT_DRIVE;
	
	/* Result Code for activities */
	public static final int	RC_UNUSED = 9010;	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; RC_UNUSED
	 * only goes to the error-dialog helper and has no branch there.
	 */
	public static final int	RC_RESOLVE = 9001;
	public static final int	RC_ACHIEVEMENTS = 9002;
	public static final int	RC_LEADERBOARD = 9003;
	public static final int	RC_LEADERBOARDS = 9004;
	public static final int	RC_ACCOUNT = 9005;
	public static final int	RC_AUTHORIZATION = 9006;
	
	/**
	 * Null until assigned; Initialize's posted task, the RC_ACHIEVEMENTS/RC_LEADERBOARD(S) branch
	 * and the leaderboard loaders' OnLoadComplete all dereference it, so it has to point at the
	 * live instance before any of them run.
	 */
	public static UE3JavaGooglePlayServices PlayServicesSupport = null;
	private UE3JavaApp		mActivity = null;
	/**
	 * Filled by Initialize from its three flags; onConnected tests the CLIENT_DRIVE bit to decide
	 * whether Drive must connect before login completes.
	 */
	private int				mRequestedClients = CLIENT_NONE;
	/**
	 * Reset to CLIENT_NONE by ConnectClients and OnLoggedOut; DisconnectClients clears only the
	 * Drive bit.
	 */
	private int             mConnectedClients = CLIENT_NONE;
	private int				mClientCurrentlyConnecting = CLIENT_NONE;
	ProgressDialog mProgressDialog = null;
	private String			mSignInMessage = null;
	private String			mSignOutMessage = null;
	private String			mUnknownErrorMessage = null;
	/**
	 * Set by onStart and cleared by onStop; ConnectClients refuses to connect while it is false.
	 */
	private boolean         mStarted = false;
	/**
	 * Becomes true only inside Initialize's UI-thread task, so a Login posted before that task has
	 * run cannot connect.
	 */
	private boolean         mInitialized = false;
	/**
	 * In-memory copy of the GPSAutoLogin preference; it is read in onCreate and written together
	 * with the preference by Login, Logout, ActivityLoggedPlayerOut and OnLoggedOut.
	 */
	private boolean			mAutoLogin = false;
	/**
	 * True from ConnectClients until OnLoggedIn or OnLoggedOut; Initialize and Login check it to
	 * avoid starting a second connect.
	 */
	private boolean			mConnecting = false;
	/**
	 * Gate for every achievement, leaderboard and Drive request; only OnLoggedIn sets it, and
	 * OnLoggedOut and onStop clear it.
	 */
	private boolean 		mConnected = false;
	/**
	 * The most recent failure from onConnectionFailed; ResolveConnectionResult dereferences it,
	 * GiveUp shows its error code, and login or logout sets it back to null.
	 */
	private ConnectionResult mConnectionResult = null;
	/**
	 * Account used for Drive; DriveClient.connect takes it from the games client when that is
	 * connected, otherwise the RC_ACCOUNT picker result supplies it.
	 */
	String                  mAccountName = null;
	
	/* Drive */
	private class DriveClient
	{
		/**
		 * DriveClient owns the Drive service and its OAuth credential; every network call runs on
		 * a new worker thread, and state that the outer class reads is changed only in tasks
		 * posted back to the UI thread.
		 */
		Activity				mActivity = null;
		GoogleAccountCredential mAccount = null;
		Drive					mDrive = null;
		boolean					mConnected = false;
		boolean					mAuthenticating = false;
		About					mAbout = null;
		
		/**
		 * The credential is limited to the drive.appdata scope, so only the application's hidden
		 * app-data folder can be reached.
		 */
		public DriveClient(Activity activity)
		{
			mActivity = activity;
			mAccount = GoogleAccountCredential.usingOAuth2(mActivity, "https://www.googleapis.com/auth/drive.appdata");
		}
				
		/**
		 * Checks authorization by fetching the Drive About resource on a worker thread;
		 * mAuthenticating keeps a second probe from starting while one is in flight. It needs
		 * mDrive already built by connect. On success the outer onConnected runs again and, now
		 * that Drive reports connected, completes login. A recoverable error launches the consent
		 * screen, and any other error ends in GiveUp.
		 */
		private void authenticate()
		{
			if( !mAuthenticating )
			{					
				mAuthenticating = true;
				
				new Thread( new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							mAbout = mDrive.about().get().execute();
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - authentication successful, about: " + mAbout);
							
							mActivity.runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									mAuthenticating = false;
									mConnected = true;
									// Re-enters the outer connection callback with a null hint;
									// because mConnected is now true, the Drive branch there is
									// skipped and OnLoggedIn runs.
									onConnected(null);
								}
							});
						}
						catch( UserRecoverableAuthIOException uraioe )
						{
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - recoverable exception trying to authenticate: " + uraioe);
							final Intent intent = uraioe.getIntent();
							mActivity.runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									mAuthenticating = false;
									// A RESULT_OK answer to this request reconnects the games
									// client, whose onConnected calls connect again; since mDrive
									// already exists, that goes straight back to authenticate.
									mActivity.startActivityForResult( intent, RC_AUTHORIZATION );
								}
							});
						}
						catch( Exception e )
						{
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - fatal exception trying to authenticate: " + e);
							mActivity.runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									mAuthenticating = false;
									GiveUp();
								}
							});
						}
					}
				} ).start();
			}
		}
		
		/**
		 * Has three outcomes: with no Drive service and no known account it opens the account
		 * picker; with no service but an account it builds the service and authenticates; with a
		 * built but unauthenticated service it only authenticates again.
		 */
		public void connect()
		{
			if( mDrive == null )
			{
                // A connected games client's account takes precedence and overwrites any name
                // stored from the account picker.
                if( GoogleClient.isConnected() )
                {
                    mAccountName = Games.getCurrentAccountName(GoogleClient);
                }

				if( mAccountName == null )
				{
					// The picker's RC_ACCOUNT result stores the chosen name and reconnects the
					// games client, which leads back here with mAccountName set.
					mActivity.startActivityForResult( mAccount.newChooseAccountIntent(), RC_ACCOUNT );
				}
				else
				{
					mAccount.setSelectedAccountName( mAccountName );
					// The service is built once and reused by later connect calls until disconnect
					// sets it back to null.
					mDrive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), mAccount).build();
								
					authenticate();
				}
			}
			else if( !mConnected )
			{
				authenticate();
			}
		}
		
		/**
		 * Dropping mDrive makes the next connect rebuild the service, and the outer onDisconnected
		 * reports a full logout to native code.
		 */
		public void disconnect()
		{
			mConnected = false;
			mDrive = null;			
			UE3JavaGooglePlayServices.this.onDisconnected();
		}
		
		public boolean isConnected()
		{
			return mConnected;
		}
		
		/**
		 * Lists every file in the app-data folder and delivers id and name arrays to native code
		 * from the worker thread. Index i of both arrays describes the same file, and any
		 * exception produces one callback with two nulls.
		 */
		public void listFiles()
		{
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						List<File> Result = new ArrayList<File>();
						Drive.Files.List Request = mDrive.files().list();
						Request.setQ("'appdata' in parents");
						
						do
						{
							FileList fileList = Request.execute();
							Result.addAll( fileList.getItems() );
							// Follows pagination: with two pages, the first response carries a
							// non-empty next-page token and the second carries none, so the loop
							// ends after two requests.
							Request.setPageToken( fileList.getNextPageToken() );
						} while( Request.getPageToken() != null && Request.getPageToken().length() > 0 );
						
						int Count = Result.size();
						String[] FileIds = new String[Count];
						String[] FileNames = new String[Count];
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - files queried:");
						for( int Index = 0; Index < Count; ++Index )
						{
							File file = Result.get(Index);
							FileIds[Index] = file.getId();
							// The name reported is the original upload filename rather than the
							// Drive title that createFile sets.
							FileNames[Index] = file.getOriginalFilename();
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - File: " + file);
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileId: " + FileIds[Index]);
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileName: " + FileNames[Index]);
						}

						UE3JavaApp.NativeCallback_GPSOnListFiles( FileIds, FileNames );
					}
					catch( Exception e )
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - fatal exception trying to list files: " + e);
						UE3JavaApp.NativeCallback_GPSOnListFiles( null, null );
					}
				}
			} ).start();
		}
		
		/**
		 * Makes two requests: one fetches the file's metadata to get its download URL, and one
		 * downloads the content with the same authorized request factory. FileIndex is passed back
		 * unchanged so the caller can match replies that arrive out of order.
		 */
		public void readFile( final int FileIndex, final String FileId )
		{
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						File file = mDrive.files().get(FileId).execute();
						HttpResponse Response = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
						InputStream Data = Response.getContent();
						
						byte[] Buffer = new byte[1024];
						ByteArrayOutputStream Result = new ByteArrayOutputStream();
						
						int Read = 0;
						// Copies at most 1024 bytes per read until the stream reports -1; a
						// 2500-byte file takes at least three reads (1024, 1024, 452).
						while( (Read = Data.read(Buffer, 0, Buffer.length)) != -1 )
						{
							Result.write(Buffer, 0, Read);
						}
						Result.flush();
						// The response is released only after the content is fully buffered,
						// because its stream is read in the loop above.
						Response.disconnect();
						
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file successfully read index(" + FileIndex + ") id(" + FileId + ") size(" + Result.size() + ")");
						UE3JavaApp.NativeCallback_GPSOnReadFile( FileIndex, FileId, Result.toByteArray() );
					}
					catch( Exception e )
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file index(" + FileIndex + ") id(" + FileId + ") read failed: " + e);
						// A null byte array tells native code that the read failed; the same value
						// comes from GPSLoaderReadFile.Cancel.
						UE3JavaApp.NativeCallback_GPSOnReadFile( FileIndex, FileId, null );
					}
				}
			} ).start();
		}
		
		/**
		 * Inserts a new file under the app-data parent with the given title and application/bin
		 * content, and reports the server-assigned id. Failure reports an empty id, while
		 * GPSLoaderCreateFile.Cancel reports null.
		 */
		public void createFile( final int FileIndex, final String FileName, final byte[] FileData )
		{
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						File MetaData = new File();
						MetaData.setTitle(FileName);
						MetaData.setDescription("");
						MetaData.setMimeType("application/bin");
						// Setting the parent to appdata places the file in the hidden folder that
						// listFiles queries and the credential scope allows.
						MetaData.setParents(Arrays.asList(new ParentReference().setId("appdata")));
						
						ByteArrayContent Data = new ByteArrayContent("application/bin", FileData);
						File file = mDrive.files().insert(MetaData, Data).execute();
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file created successfully index(" + FileIndex + ") name(" + FileName + ") id(" + file.getId() + ")");
						UE3JavaApp.NativeCallback_GPSOnCreateFile( FileIndex, file.getId() );
					}
					catch( Exception e )
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file index(" + FileIndex + ") name(" + FileName + ") creation failed: " + e);
						UE3JavaApp.NativeCallback_GPSOnCreateFile( FileIndex, "" );
					}
				}
			} ).start();
		}
		
		/**
		 * Fetches the file's current metadata and sends it back unchanged together with the new
		 * content, so only the content is replaced. Success echoes FileId; failure reports an
		 * empty id, and GPSLoaderWriteFile.Cancel reports null.
		 */
		public void writeFile( final int FileIndex, final String FileId, final byte[] FileData )
		{
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						File file = mDrive.files().get(FileId).execute();
						
						ByteArrayContent Data = new ByteArrayContent("application/bin",FileData);						
						File updatedFile = mDrive.files().update(FileId, file, Data).execute();
						
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file write successful index(" + FileIndex + ") name(" + updatedFile.getTitle() + ") id(" + FileId + ")");
						UE3JavaApp.NativeCallback_GPSOnWriteFile( FileIndex, FileId );
					}
					catch( Exception e )
					{
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file index(" + FileIndex + ") id(" + FileId + ") write failed: " + e);
						UE3JavaApp.NativeCallback_GPSOnWriteFile( FileIndex, "" );
					}					
				}
			} ).start();
		}
	} // class DriveClient
	
	/**
	 * Created in onCreate alongside GoogleClient; the Drive loaders receive this same instance.
	 */
	private DriveClient mDriveClient = null;
	
	/* The GoogleClient instance is an entry point to the Google Play Games api */
    private GoogleApiClient GoogleClient = null; 
    
	/**
	 * Built in onCreate from string resources: numeric ids from native code map to resource string
	 * values, and the reverse maps turn returned ids back into numbers.
	 */
	private Map<Integer,String> mAchievementIdUE3ToGPSMap = new TreeMap<Integer,String>();
	private Map<String,Integer> mAchievementIdGPSToUE3Map = new HashMap<String,Integer>();
	private Map<Integer,String> mLeaderboardIdUE3ToGPSMap = new TreeMap<Integer,String>();
	private Map<String,Integer> mLeaderboardIdGPSToUE3Map = new HashMap<String,Integer>();
	
	/**
	 * Contract for a deferred request: Load starts the asynchronous work, OnLoadComplete removes
	 * the loader from tracking where implemented, and Cancel sends native code a failure reply so
	 * that every request gets an answer.
	 */
	private interface GPSLoader
	{
		public void Load();
		public void OnLoadComplete();
		public void Cancel();
	}
	
	/**
	 * Loaders that went through Load while online. OnLoggedIn calls Load on each tracked loader,
	 * and OnLoggedOut cancels each one and empties the list.
	 */
	List<GPSLoader> mGPSLoaders = new ArrayList<GPSLoader>();
	
	private SharedPreferences mPrefs = null;
	/**
	 * Preference key persisted in the package-named SharedPreferences file; it decides whether
	 * Initialize connects without a prompt.
	 */
	protected final String mAutoLoginKey = "GPSAutoLogin";
	
	/**
	 * Only stores the activity; onCreate has to run before any other method because it creates
	 * GoogleClient and mDriveClient.
	 */
	public UE3JavaGooglePlayServices(UE3JavaApp Activity)
	{
		mActivity = Activity;		
	}
		
	/**
	 * Builds both id tables, creates the games client with this object as connection and failure
	 * listener, creates the Drive wrapper and loads the saved auto-login choice, which defaults to
	 * false.
	 */
	public void onCreate()
	{		
		BuildResourceIdMappingTable( "achievement_", mAchievementIdUE3ToGPSMap, mAchievementIdGPSToUE3Map );
		BuildResourceIdMappingTable( "leaderboard_", mLeaderboardIdUE3ToGPSMap, mLeaderboardIdGPSToUE3Map );
		
		mUnknownErrorMessage = mActivity.getString(R.string.common_google_play_services_unknown_issue);
		
		GoogleClient = new GoogleApiClient.Builder(mActivity.getApplicationContext()).addApi(Games.API).addScope(Games.SCOPE_GAMES).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		mDriveClient = new DriveClient(mActivity);
		
		if (mPrefs == null)
		{
			// The preference file is named after the package.
			mPrefs = mActivity.getApplicationContext().getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
		}
		
		mAutoLogin = mPrefs.getBoolean(mAutoLoginKey, false);
	}

	/**
	 * Only records that the activity is started; none of the three branches connects, so automatic
	 * sign-in comes from Initialize's posted task.
	 */
	public void onStart()
	{
		mStarted = true;
		
		if( mConnecting )
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - already connecting, must be resuming from an external activity");
		}
		else if (!mAutoLogin)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - not auto-logging in, user explicitly signed out");
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - CANCELED AUTO LOGIN");
		}
	}

	public void onResume()
	{
	}

	/**
	 * Clears mConnected and disconnects only the games client; the Drive wrapper keeps its state,
	 * and mStarted going false stops ConnectClients until the next onStart.
	 */
	public void onStop()
	{
        Logger.LogOut( "UE3JavaGooglePlayServices::onStop - disconnecting all clients" );
        
        mConnected = false;
        
        if (GoogleClient.isConnected())
        {
        	GoogleClient.disconnect();   
        }
        
        DismissProgressDialog();
        
		mStarted = false;
	}

	public void onPause()
	{
		
	}

	/**
	 * Routes results from screens this class launched: the resolution, account-picker and
	 * authorization flows either reconnect the games client or GiveUp, and the games UI screens
	 * can report that the player signed out.
	 */
	public void onActivityResult( int RequestCode, int ResponseCode, Intent IntentIn )
	{	
		if( RequestCode == RC_RESOLVE)
		{
			/* This is a the result from the user interacting with a resolution dialog popped by onConnectionFailed */
			Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult RequestCode == RC_RESOLVE ResponseCode:" + ResponseCode + " equals RESULT_OK:" + (ResponseCode == Activity.RESULT_OK) );
			if( ResponseCode == Activity.RESULT_OK )
			{				
				GoogleClient.connect();
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - resove failed with response: " + ResponseCode );
				GiveUp();
			}
		}
		else if( RequestCode == RC_ACCOUNT )
		{
			// A cancelled picker or one with no extras is treated as a failed sign-in.
			if( ResponseCode != Activity.RESULT_OK || IntentIn == null || IntentIn.getExtras() == null )
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - account picker failed");
				GiveUp();
			}
			else
			{
				// The picker returns the chosen account under AccountManager.KEY_ACCOUNT_NAME.
				String AccountName = IntentIn.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if( AccountName != null )
				{
					mAccountName = AccountName;
					GoogleClient.connect();
				}
				else
				{
					Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - no account picked");
					GiveUp();
				}
			}
		}
		else if( RequestCode == RC_AUTHORIZATION )
		{
			if( ResponseCode == Activity.RESULT_OK )
			{
				GoogleClient.connect();
			}
			else
			{
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - authorization failed");
				GiveUp();
			}
		}
		else if( RequestCode == RC_ACHIEVEMENTS || RequestCode == RC_LEADERBOARDS || RequestCode == RC_LEADERBOARD  )
		{
			// The Games UI returns this code when the player signed out from inside it, and this
			// class then runs the same logout as an explicit sign-out.
			if( ResponseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
			{
				/* Player intents requiring games services return RESULT_RECONNECT_REQUIRED when the player signs out */
	            PlayServicesSupport.ActivityLoggedPlayerOut();
			}
		}

	}

	/**
	 * Records which clients to use and, when auto-login is saved and no connection exists or is
	 * under way, starts connecting. For example, (true, false, true) gives 0x01 | 0x04 = 0x05, so
	 * Drive has to connect before login completes.
	 */
	public boolean Initialize(boolean bUseGames, boolean bUseAppState, boolean bUseDrive)
	{
		Logger.LogOut("UE3JavaGooglePlayServices::Initialize");
		
		// Initialize post-UI
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				PlayServicesSupport.mRequestedClients = (bUseGames ? CLIENT_GAMES : 0) | (bUseAppState ? CLIENT_APPSTATE : 0) | (bUseDrive ? CLIENT_DRIVE : 0);
				PlayServicesSupport.mInitialized = true;
				
				if( mAutoLogin && !mConnecting && !mConnected )
				{
					Logger.LogOut("UE3JavaGooglePlayServices::Initialize::run ATTEMPTING AUTO LOGGING IN");
					ConnectClients();
				}
			}
		} );
		
		return true;
	}
	
	/**
	 * Saves auto-login as true before connecting, so the choice persists even when ConnectClients
	 * does nothing because onStart or Initialize has not run yet.
	 */
	public boolean Login()
	{
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
			    // Login Sign in attempt, configure in preferences for auto sign in
			    mAutoLogin = true;
			    SetAutoLoginPrefValue(true);
				if( !mConnecting && !mConnected )
				{
					ConnectClients();
				}
			}
		});
		return true;
	}	
	
	/**
	 * Clears auto-login, disconnects the games client and reports logout to native code; it is
	 * reached when a Games UI screen returns RESULT_RECONNECT_REQUIRED.
	 */
	public boolean ActivityLoggedPlayerOut()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mAutoLogin = false;
				SetAutoLoginPrefValue(false);
				GoogleClient.disconnect();
				
				Logger.LogOut("###################### 3 OnLoggedOut Start" );
				OnLoggedOut();
				Logger.LogOut("###################### 4 OnLoggedOut Completed" );
			}
		});
		
		return true;
	}
	
	/**
	 * commit writes the preference synchronously on the calling thread, which is the UI thread for
	 * every caller shown here.
	 */
	private void SetAutoLoginPrefValue(boolean enableAutoLogin)
	{
		// Pull from shared preferences if it isnt already known
		if (mPrefs == null)
		{
			mPrefs = mActivity.getApplicationContext().getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
		}
		
		mPrefs.edit().putBoolean(mAutoLoginKey, enableAutoLogin).commit();
	}
	
	/**
	 * Calls Games.signOut only while connected, but disconnects and reports logout in all cases.
	 * The progress dialog shown here is dismissed moments later by OnLoggedOut in the same task.
	 */
	public boolean Logout()
	{
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
			    // Sign out, disable auto sign in in preferences
				mAutoLogin = false;
				SetAutoLoginPrefValue(false);
				
				if( GoogleClient != null && GoogleClient.isConnected() )
				{
					ShowProgressDialog( mSignOutMessage );
					
					Games.signOut(GoogleClient);
	
				}
				
	            GoogleClient.disconnect();
	                    
	            OnLoggedOut();
			}
		} );
		
		return true;
	}

	/**
	 * Goes through Load, so when offline native code at once receives the achievements callback
	 * with five null arrays.
	 */
	public boolean ReadAchievements()
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ReadAchievements" );
		
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Load( new GPSLoaderAchievements() );
			}
		} );
		
		return true;
	}
	
	/**
	 * Has no callback to native code; an offline state or an unmapped id is only logged.
	 */
	public boolean UnlockAchievement( final int AchievementIdIn, final float PercentCompleteIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::UnlockAchievement" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( mConnected )
				{
					String AchievementId = ConvertIdUE3ToGPS( AchievementIdIn, mAchievementIdUE3ToGPSMap );
					if( AchievementId != null )
					{
						Games.Achievements.unlock( GoogleClient, AchievementId );
					}
					else
					{
						Logger.LogOut( "UE3JavaGooglePlayServices::UnlockAchievement - failed to convert achievement id" );
					}
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::UnlockAchievement - failed to unlock achievement, not initialized or connected" );
				}
			}
		} );
	
		return true;
	}
	
	/**
	 * When offline it starts a sign-in through Login instead of showing the screen.
	 */
	public boolean ShowAchievements()
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ShowAchievements" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( mConnected )
				{
					mActivity.startActivityForResult( Games.Achievements.getAchievementsIntent(GoogleClient), RC_ACHIEVEMENTS );
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ShowAchievements - failed to show achievements intent, not initialized or connected" );
					Login();
				}
			}
		} );
		
		return true;
	}
	
	/**
	 * An unmapped id is answered immediately with the -1 failure callback; otherwise the player
	 * loader answers once the scores arrive.
	 */
	public boolean ReadLeaderboardPlayerScore( final int LeaderboardIdIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardPlayerScore" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS( LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap );
				if( LeaderboardId != null )
				{
					Load( new GPSLoaderLeaderboardPlayer( LeaderboardIdIn, LeaderboardId ) );
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardPlayerScore - failed to convert leaderboard id" );
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
				}
			}
		} );
		
		return true;
	}
	
	/**
	 * Same id-to-loader pattern as ReadLeaderboardPlayerScore, using the friends loader.
	 */
	public boolean ReadLeaderboardFriendsScores( final int LeaderboardIdIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardFriendsScores" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS( LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap );
				if( LeaderboardId != null )
				{
					Load( new GPSLoaderLeaderboardFriends( LeaderboardIdIn, LeaderboardId ) );
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardFriendsScores - failed to convert leaderboard id" );	
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
				}
			}
		} );
		
		return true;
	}
	
	/**
	 * StartIn is a 1-based position and CountIn a window size, both passed to
	 * GPSLoaderLeaderboardGlobal.
	 */
	public boolean ReadLeaderboardGlobalScores( final int LeaderboardIdIn, final int StartIn, final int CountIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS( LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap );
				if( LeaderboardId != null )
				{
					Load( new GPSLoaderLeaderboardGlobal( LeaderboardIdIn, LeaderboardId, StartIn, CountIn ) );
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores - failed to convert leaderboard id" );	
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
				}
			}
		} );
		
		return true;
	} 
	
	/**
	 * CountIn is the number of entries around the player; GPSLoaderLeaderboardLocal limits it to
	 * 25.
	 */
	public boolean ReadLeaderboardLocalScores( final int LeaderboardIdIn, final int CountIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				String LeaderboardId = ConvertIdUE3ToGPS( LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap );
				if( LeaderboardId != null )
				{
					Load( new GPSLoaderLeaderboardLocal( LeaderboardIdIn, LeaderboardId, CountIn ) );
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ReadLeaderboardGlobalScores - failed to convert leaderboard id" );	
					UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
				}
			}
		} );
		
		return true;
	} 
	
	/**
	 * Has no callback to native code; an offline state or an unmapped id is only logged.
	 */
	public boolean SubmitLeaderboardScore( final int LeaderboardIdIn, final long ScoreIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::SubmitLeaderboardScore" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( mConnected )
				{
					String LeaderboardId = ConvertIdUE3ToGPS( LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap );
					if( LeaderboardId != null )
					{
						Games.Leaderboards.submitScore(GoogleClient, LeaderboardId, ScoreIn);
					}
					else
					{
						Logger.LogOut( "UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to convert leaderboard id" );
					}
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to submit leaderboard score, not initialized or connected" );
				}
			}	
		} );
		return true;
	}
	
	/**
	 * An unmapped id and an offline state both end in Login.
	 */
	public boolean ShowLeaderboard( final int LeaderboardIdIn )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ShowLeaderboard" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( mConnected )
				{
					String LeaderboardId = ConvertIdUE3ToGPS( LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap );
					if( LeaderboardId != null )
					{
						mActivity.startActivityForResult( Games.Leaderboards.getLeaderboardIntent(GoogleClient, LeaderboardId), RC_LEADERBOARD );
					}
					else
					{
						Logger.LogOut( "UE3JavaGooglePlayServices::ShowLeaderboard - failed to convert leaderboard id" );
						Login();
					}
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ShowLeaderboard - failed to show leaderboard intent, not initialized or connected" );
					Login();
				}
			}
		} );
		return true;
	}
	
	/**
	 * Opens the screen for all leaderboards; when offline it starts a sign-in instead.
	 */
	public boolean ShowLeaderboards()
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ShowLeaderboards" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( mConnected )
				{
					mActivity.startActivityForResult( Games.Leaderboards.getAllLeaderboardsIntent(GoogleClient), RC_LEADERBOARDS );
				}
				else
				{
					Logger.LogOut( "UE3JavaGooglePlayServices::ShowLeaderboards - failed to show leaderbaords intent, not initialized or connected" );
					Login();
				}
			}
		} );
		return true;
	}
	
	/**
	 * The four Drive entry points differ only in the loader they build; when offline, Load calls
	 * that loader's Cancel, which sends the null failure callback.
	 */
	public boolean ListFiles()
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ListFiles" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Load( new GPSLoaderListFiles(mDriveClient) );
			}
		} );
		return true;
	}
	
	public boolean ReadFile( final int FileIndex, final String FileId )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::ReadFile" );
				
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Load( new GPSLoaderReadFile(mDriveClient,FileIndex,FileId) );				
			}
		} );
		
		return true;
	}
	
	public boolean CreateFile( final int FileIndex, final String FileName, final byte[] FileData )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::CreateFile" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Load( new GPSLoaderCreateFile(mDriveClient, FileIndex, FileName, FileData) );
			}
		} );
		
		return true;
	}
	
	public boolean WriteFile( final int FileIndex, final String FileId, final byte[] FileData )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::WriteFile" );
		mActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Load( new GPSLoaderWriteFile(mDriveClient, FileIndex, FileId, FileData) );
			}
		} );
		return true;
	}
		
	/**
	 * Does nothing unless both onStart and Initialize have run; connect is asynchronous and
	 * answers through onConnected or onConnectionFailed.
	 */
	private void ConnectClients()
	{
		if( mStarted && mInitialized )
		{
			mConnectedClients = CLIENT_NONE;
			mConnecting = true;
			
			/* begin asynchronous connect to Google Play Services, results in onConnected() or onConnectionFailed() */
	        GoogleClient.connect();
		}
	}
	
    /**
     * Requires mConnectionResult, which onConnectionFailed sets just before the call. When the
     * failure has a resolution it launches it under RC_RESOLVE, and when launching throws it
     * retries the connection.
     */
    private void ResolveConnectionResult()
    {
        if( mConnectionResult.hasResolution() )
        {
            try
            {
                Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - beginning startResolutionForResult:"+mConnectionResult+" activity:"+mActivity );
                mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
            } catch( Exception e )
            {
            	Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - exception resolving connection result: " + e );
            	GoogleClient.connect();
            }
        }
        else
        {
        	Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - no resolution for connection result, giving up" );
	        GiveUp();
        }
    }
    
    /**
     * Handles only the Drive bit; disconnecting Drive ends in onDisconnected, which performs a
     * full logout.
     */
    private void DisconnectClients( int Clients )
    {
    	if( ((Clients & CLIENT_DRIVE) !=0) && (mDriveClient != null) && mDriveClient.isConnected() )
        {
    		mConnectedClients &= ~CLIENT_DRIVE;
        	mDriveClient.disconnect();
        }
    }
    
    /**
     * Uses the Play services error dialog for the code and falls back to a plain alert with an OK
     * button when the utility returns null.
     */
    private Dialog GetErrorDialog( int ErrorCode )
    {
    	Dialog ErrorDialog = GooglePlayServicesUtil.getErrorDialog( ErrorCode, mActivity, RC_UNUSED, null );
    	if( ErrorDialog != null )
    	{
    		Logger.LogOut("UE3JavaGooglePlayServices::GetErrorDialog - successfully queried error dialog from utils with error code");
    	}
    	else
    	{
    		Logger.LogOut("UE3JavaGooglePlayServices::GetErrorDialog - showing default error dialog");
    		ErrorDialog = new AlertDialog.Builder(mActivity)
				.setMessage("Failed to log in.")
				.setNeutralButton( android.R.string.ok, null ).create();
    	}
    	
    	return ErrorDialog;
    }
    
    /**
     * The error dialog and the logout callback appear only when a connection result exists;
     * otherwise only the progress dialog is dismissed.
     */
    private void GiveUp()
    {
        Logger.LogOut( "UE3JavaGooglePlayServices::GiveUp - connection failed" );  

        DismissProgressDialog();
        if( mConnectionResult != null )
        {
            GetErrorDialog(mConnectionResult.getErrorCode()).show();
            OnLoggedOut();
        }
    }
    
	/**
	 * Completes sign-in: clears mConnecting and the stored failure, tells native code the player
	 * id and account name, then runs every tracked loader.
	 */
	private void OnLoggedIn()
	{
        mConnected = true;
        mConnecting = false;
        mConnectionResult = null;
        
        DismissProgressDialog();
        UE3JavaApp.NativeCallback_GPSOnLoginChanged( true, Games.Players.getCurrentPlayerId(GoogleClient), Games.getCurrentAccountName(GoogleClient) );
        for( GPSLoader Loader : mGPSLoaders )
        {
        	Loader.Load();
        }
	}
	
	/**
	 * Resets all connection state and the saved auto-login, tells native code with empty id
	 * strings, and cancels every tracked loader so each pending request gets its failure reply.
	 */
	private void OnLoggedOut()
	{
        mConnected = false;
		mConnecting = false;
		mConnectionResult = null;
        mConnectedClients = CLIENT_NONE;
		mAutoLogin = false;
		SetAutoLoginPrefValue(false);
        
        DismissProgressDialog();
        UE3JavaApp.NativeCallback_GPSOnLoginChanged( false, "", "" );
        for( GPSLoader Loader : mGPSLoaders )
        {
        	Loader.Cancel();
        }
        mGPSLoaders.clear();
	}
	
    /**
     * Reuses one dialog instance, and a null message is shown as an empty string.
     */
    private void ShowProgressDialog(String message)
    {
        if (mProgressDialog == null)
        {
            if (mActivity == null)
            {
                Logger.LogOut("Error: UE3JavaGooglePlayServices::ShowProgressDialog mActivity is null for message:" + message);
                return;
            }
            mProgressDialog = new ProgressDialog(mActivity);
        }

        mProgressDialog.setMessage( message == null ? "" : message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    /**
     * The field is cleared even when no dialog existed, so the next ShowProgressDialog creates a
     * fresh one.
     */
    private void DismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        mProgressDialog = null;
    }
	
	/**
	 * Probes string resources named Prefix plus a two-digit number from 01 to 99, for example
	 * leaderboard_07, and records each value in both directions. The first missing name stops the
	 * scan, except that for leaderboards the numbers 37, 47, 57 and 61-85 are skipped.
	 */
	private void BuildResourceIdMappingTable( String Prefix, Map<Integer,String> ue3ToGpsMap, Map<String,Integer> gpsToUe3Map )
	{
		Resources resources = mActivity.getResources();
		String PackageName = mActivity.getPackageName();
		String ResourceName;
		String GPSId;
		int ResourceId;
		for( int UE3Id = 1; UE3Id < 100; ++UE3Id )
		{
			ResourceName = Prefix + String.format("%02d",UE3Id);
			ResourceId = resources.getIdentifier(ResourceName, "string", PackageName);
			if( ResourceId != 0 )
			{
				GPSId = mActivity.getString(ResourceId);
				ue3ToGpsMap.put( UE3Id, GPSId );
				gpsToUe3Map.put( GPSId, UE3Id );
			}
			else if( Prefix.equals( "leaderboard_" ) && (UE3Id == 37 || UE3Id == 47 || UE3Id == 57 || (UE3Id > 60 && UE3Id <= 85)) )
			{
				/* Some leaderboard resource ids (37, 47, 57 and 61-85) may be missing; skip them and keep processing the list. */
				continue;
			}
			else
			{
				// For example, with leaderboard_37 missing the loop continues, but with
				// leaderboard_38 missing it stops and 39 onward are never read.
				break;
			}
		}
	}
	
	/**
	 * Unmapped ids become 0; the mapping table starts at 1, so 0 never refers to a real entry.
	 */
	private int ConvertIdGPSToUE3( String IdIn, Map<String,Integer> gpsToUe3Map )
	{
		Integer Value = gpsToUe3Map.get( IdIn );
		int UE3Id = 0;
		if( Value != null )
		{
			UE3Id = Value;
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdGPSToUE3 - failed to find mapping for GPS id \"" + IdIn + "\"" );
		}
		
		return UE3Id;
	}
		
	/**
	 * Returns null for an unmapped id, and every caller checks for that.
	 */
	private String ConvertIdUE3ToGPS( int IdIn, Map<Integer,String> ue3ToGpsMap )
	{
		String Value = ue3ToGpsMap.get( IdIn );
		if( Value == null )
		{
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdUE3ToGPS - failed to find mapping for UE3 id \"" + IdIn + "\"" );
		}
		
		return Value;
	}
	
	private boolean IsOffline()
	{
		return !mConnected;
	}
	
	/**
	 * Offline requests are cancelled at once, which sends their failure callback; online ones are
	 * tracked and started immediately.
	 */
	private void Load( GPSLoader Loader )
	{
		if( IsOffline() )
		{
			Logger.LogOut( "UE3JavaGooglePlayServices::Load - currently offline, cancelling load" );
			Loader.Cancel();
		}
		else
		{
			Logger.LogOut( "UE3JavaGooglePlayServices::Load - tracking loader" );
			mGPSLoaders.add(Loader);
			if( mConnected )
			{
				Logger.LogOut( "UE3JavaGooglePlayServices::Load - kicking off load since we're already connected" );
				Loader.Load();
			}
		}
	}
	
	/**
	 * ArrayList.remove uses equals, which these loaders inherit from Object, so only this exact
	 * loader instance is removed.
	 */
	private void OnLoadComplete( GPSLoader Loader )
	{
		mGPSLoaders.remove( Loader );
	}
	
	/**
	 * Loads every achievement and sends parallel arrays to native code, with index i describing
	 * one achievement in each.
	 */
	private class GPSLoaderAchievements implements GPSLoader
	{
		public GPSLoaderAchievements()
		{
			
		}
		
		@Override
		public void Load()
		{
			// Passing false lets the games library answer from cached data instead of forcing a
			// server reload.
			Games.Achievements.load(GoogleClient, false).setResultCallback
			(
				new ResultCallback<Achievements.LoadAchievementsResult>()
				{
					@Override
					public void onResult( Achievements.LoadAchievementsResult Result )
					{
						AchievementBuffer Buffer = Result.getAchievements();
						
						int Count = Buffer.getCount();
						int[] IdArray = new int[Count];
						String[] NameArray = new String[Count];
						String[] DescriptionArray = new String[Count];
						boolean[] UnlockedArray = new boolean[Count];
						boolean[] SecretArray = new boolean[Count];
						Achievement achievement = null;
						for( int Index = 0; Index < Count; ++Index )
						{
							achievement = Buffer.get(Index);
							Logger.LogOut( "UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - Achievement" + Index + ": " + achievement );
							// An achievement missing from the resource table gets id 0.
							IdArray[Index] = ConvertIdGPSToUE3( achievement.getAchievementId(), mAchievementIdGPSToUE3Map );
							NameArray[Index] = achievement.getName();
							DescriptionArray[Index] = achievement.getDescription();
							// Only STATE_UNLOCKED counts as unlocked and only STATE_HIDDEN as
							// secret, so a revealed but locked achievement is neither.
							UnlockedArray[Index] = (achievement.getState() == Achievement.STATE_UNLOCKED);
							SecretArray[Index] = (achievement.getState() == Achievement.STATE_HIDDEN);
						}
						
						UE3JavaApp.NativeCallback_GPSOnAchievementsRead( IdArray, NameArray, DescriptionArray, UnlockedArray, SecretArray );						
					}
				}
			);
		}
	
		@Override
		public void OnLoadComplete()
		{
			
		}
	
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnAchievementsRead( null, null, null, null, null );
		}
	}
	
	/**
	 * Reads only the signed-in player's all-time public score and reports it as one-element
	 * arrays.
	 */
	private class GPSLoaderLeaderboardPlayer implements GPSLoader
	{
		int mLeaderboardIdUE3;
		String mLeaderboardIdGPS;
		
		public GPSLoaderLeaderboardPlayer( int LeaderboardIdUE3, String LeaderboardIdGPS )
		{
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
		}
		
		@Override
		public void Load()
		{	

			int TimeSpan = Leaderboards.TIME_SPAN_ALL_TIME;
			int LeaderboardCollection = Leaderboards.COLLECTION_PUBLIC;
			int PageSize = 1;
			// A page size of 1 centred on the player is expected to return just the player's own
			// entry.
			Games.Leaderboards.loadPlayerCenteredScores( GoogleClient, mLeaderboardIdGPS, TimeSpan, LeaderboardCollection, PageSize ).setResultCallback
			(
				new ResultCallback<Leaderboards.LoadScoresResult>()
				{
					@Override
					public void onResult( Leaderboards.LoadScoresResult Result )
					{
						String LocalPlayerId = Games.Players.getCurrentPlayerId(GoogleClient);
						LeaderboardScoreBuffer LeaderboardScores = Result.getScores();
						if( LeaderboardScores.getCount() > 0 )
						{
							LeaderboardScore leaderboardScore = LeaderboardScores.get(0);	
							// The single entry is accepted only when it belongs to the local
							// player; anything else is reported as failure with id -1.
							if( LocalPlayerId.equals( leaderboardScore.getScoreHolder().getPlayerId() ) )
							{
								String[] Players = { leaderboardScore.getScoreHolderDisplayName() };
								// getRank returns a long, which is narrowed to int for the native
								// arrays.
								int[] Ranks = { (int)leaderboardScore.getRank() };
								long[] Scores = { leaderboardScore.getRawScore() };
								UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( mLeaderboardIdUE3, Players, Ranks, Scores );
							}
							else
							{
								Logger.LogOut( "UE3JavaGooglePlayServices::GPSLoaderLeaderboardPlayer::onLeaderboardScoresLoaded - FAILED, local player score not returned" );
								UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
							}	
						}
						else
						{
							Logger.LogOut( "UE3JavaGooglePlayServices::GPSLoaderLeaderboardPlayer::onLeaderboardScoresLoaded - FAILED, no scores returned" );
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
						}
						
						OnLoadComplete();
					}
				}
			);
		}
	
		@Override
		public void OnLoadComplete()
		{
			UE3JavaGooglePlayServices.PlayServicesSupport.OnLoadComplete(this);
		}	
	
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
		}
	}
	
	/**
	 * Reports up to 25 top all-time scores from the player's social collection.
	 */
	private class GPSLoaderLeaderboardFriends implements GPSLoader
	{
		/**
		 * Kept on the loader so each onResult appends the entries it receives before building the
		 * arrays.
		 */
		List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();
		int mLeaderboardIdUE3;
		String mLeaderboardIdGPS;
		
		public GPSLoaderLeaderboardFriends( int LeaderboardIdUE3, String LeaderboardIdGPS )
		{
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
		}
		
		@Override
		public void Load()
		{
			int TimeSpan = Leaderboards.TIME_SPAN_ALL_TIME;
			int LeaderboardCollection = Leaderboards.COLLECTION_SOCIAL;
			int PageSize = 25;
			Games.Leaderboards.loadTopScores( GoogleClient, mLeaderboardIdGPS, TimeSpan, LeaderboardCollection, PageSize ).setResultCallback
			(
				new ResultCallback<Leaderboards.LoadScoresResult>()
				{
					@Override
					public void onResult( Leaderboards.LoadScoresResult Result )
					{
						LeaderboardScoreBuffer LeaderboardScores = Result.getScores();
						for( LeaderboardScore leaderboardScore : LeaderboardScores )
						{
							mScores.add( leaderboardScore );
						}
						
						if( mScores.size() > 0 )
						{
							int Count = mScores.size();
							String[] Players = new String[Count];
							int[] Ranks = new int[Count];
							long[] Scores = new long[Count];
							LeaderboardScore leaderboardScore;
							for( int Index = 0; Index < Count; ++Index )
							{
								leaderboardScore = mScores.get(Index);
								Players[Index] = leaderboardScore.getScoreHolderDisplayName();
								Ranks[Index] = (int)leaderboardScore.getRank();
								Scores[Index] = leaderboardScore.getRawScore();
							}
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( mLeaderboardIdUE3, Players, Ranks, Scores );
							OnLoadComplete();
						}
						else
						{
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
							OnLoadComplete();
						}
					}
				}
			);
		}
	
		@Override
		public void OnLoadComplete()
		{
			UE3JavaGooglePlayServices.PlayServicesSupport.OnLoadComplete(this);
		}
	
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
		}
	}
	
	/**
	 * Fetches one page of the top 25 public scores and keeps those whose 1-based position falls in
	 * [mStart, mStart + mCount). For example, start 3 and count 5 keep positions 3 to 7. A window
	 * past position 25 gets nothing and is reported as failure.
	 */
	private class GPSLoaderLeaderboardGlobal implements GPSLoader
	{
		/**
		 * Counts positions from 1 as the entries are walked.
		 */
		private int mCurrent = 1;
		private List<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();
		private int mLeaderboardIdUE3;
		private String mLeaderboardIdGPS;
		private int mStart;
		private int mCount;
		
		public GPSLoaderLeaderboardGlobal( int LeaderboardIdUE3, String LeaderboardIdGPS, int Start, int Count )
		{
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;
			mStart = Start;
			mCount = Count;
		}
	
		@Override
		public void Load()
		{			
			int TimeSpan = Leaderboards.TIME_SPAN_ALL_TIME;
			int LeaderboardCollection = Leaderboards.COLLECTION_PUBLIC;
			int PageSize = 25;
			Games.Leaderboards.loadTopScores( GoogleClient, mLeaderboardIdGPS, TimeSpan, LeaderboardCollection, PageSize ).setResultCallback
			(
				new ResultCallback<Leaderboards.LoadScoresResult>()
				{
					@Override
					public void onResult( Leaderboards.LoadScoresResult Result )
					{
						LeaderboardScoreBuffer LeaderboardScores = Result.getScores();
						for( LeaderboardScore leaderboardScore : LeaderboardScores )
						{
							if( mStart <= mCurrent && mCurrent < (mStart+mCount) )
							{
								mScores.add( leaderboardScore );
							}
							mCurrent++;
						}
						
						if( mScores.size() > 0 )
						{
							int Count = mScores.size();
							String[] Players = new String[Count];
							int[] Ranks = new int[Count];
							long[] Scores = new long[Count];
							LeaderboardScore leaderboardScore;
							for( int Index = 0; Index < Count; ++Index )
							{
								leaderboardScore = mScores.get(Index);
								Players[Index] = leaderboardScore.getScoreHolderDisplayName();
								Ranks[Index] = (int)leaderboardScore.getRank();
								Scores[Index] = leaderboardScore.getRawScore();
							}
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( mLeaderboardIdUE3, Players, Ranks, Scores );
							OnLoadComplete();
						}
						else
						{
							UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
							OnLoadComplete();
						}
					}
				}
			);
		}
	
		@Override
		public void OnLoadComplete()
		{
			UE3JavaGooglePlayServices.PlayServicesSupport.OnLoadComplete(this);
		}
	
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
		}
	}
	
	/**
	 * Acts as its own result callback and reports the public scores around the player.
	 */
	private class GPSLoaderLeaderboardLocal implements GPSLoader, ResultCallback<Leaderboards.LoadScoresResult>
	{
		private int mLeaderboardIdUE3;
		private String mLeaderboardIdGPS;
		private int mCount;
		
		public GPSLoaderLeaderboardLocal( int LeaderboardIdUE3, String LeaderboardIdGPS, int Count )
		{
			mLeaderboardIdUE3 = LeaderboardIdUE3;
			mLeaderboardIdGPS = LeaderboardIdGPS;

			mCount = Count;
			// Page sizes above 25 are logged, and the request asks for 25, the most the library takes.
			if( 25 < mCount )
			{
				Logger.LogOut( "UE3JavaGooglePlayServices::GPSLoaderLeaderboardGlobal - more than 25 scores requested around player, not supported at this time" );
			}
		}
	
		@Override
		public void Load()
		{
			int TimeSpan = Leaderboards.TIME_SPAN_ALL_TIME;
			int LeaderboardCollection = Leaderboards.COLLECTION_PUBLIC;
			// The request size is capped at 25: a count of 10 asks for 10, and a count of 40 asks
			// for 25.
			int PageSize = Math.min( mCount, 25 );
			Games.Leaderboards.loadPlayerCenteredScores( GoogleClient, mLeaderboardIdGPS, TimeSpan, LeaderboardCollection, PageSize ).setResultCallback( this );
		}
	
		@Override
		public void OnLoadComplete()
		{
			UE3JavaGooglePlayServices.PlayServicesSupport.OnLoadComplete(this);
		}
	
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
		}

		@Override
		public void onResult( Leaderboards.LoadScoresResult Result )
		{
			LeaderboardScoreBuffer LeaderboardScores = Result.getScores();
			if( LeaderboardScores.getCount() > 0 )
			{
				int Count = LeaderboardScores.getCount();
				String[] Players = new String[Count];
				int[] Ranks = new int[Count];
				long[] Scores = new long[Count];
				LeaderboardScore leaderboardScore;
				for( int Index = 0; Index < Count; ++Index )
				{
					leaderboardScore = LeaderboardScores.get(Index);
					Players[Index] = leaderboardScore.getScoreHolderDisplayName();
					Ranks[Index] = (int)leaderboardScore.getRank();
					Scores[Index] = leaderboardScore.getRawScore();
				}
				UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( mLeaderboardIdUE3, Players, Ranks, Scores );
			}
			else
			{
				UE3JavaApp.NativeCallback_GPSOnLeaderboardScoresRead( -1, null, null, null );
			}
			
			OnLoadComplete();
		}		
	}
	
	/**
	 * Called by the games client and also by DriveClient.authenticate with a null hint after Drive
	 * is authorized.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{

		Logger.LogOut( "UE3JavaGooglePlayServices::onConnected - connectionHint: " + connectionHint );

		// Drive, when Initialize asked for it, connects after the games client; its own onConnected logs in.
		if( (mRequestedClients & CLIENT_DRIVE) != 0 && !mDriveClient.isConnected() )
		{
			mDriveClient.connect();
			return;
		}
		OnLoggedIn();

        // Anchors Games pop-ups to the activity's content view once login has completed.
        Games.setViewForPopups(GoogleClient, mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
	}
	
	@Override
	public void onConnectionSuspended(int cause)
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::onConnectionSuspended - cause " + cause );
		// A suspended games connection is reported to native code as a full logout.
		OnLoggedOut();
	}
	
	@Override
	public void onConnectionFailed( ConnectionResult Result )
	{
		Logger.LogOut( "UE3JavaGooglePlayServices::onConnectionFailed - result: " + Result );
		
		// Stored before resolving because ResolveConnectionResult and GiveUp both read the stored
		// field rather than a parameter.
		mConnectionResult = Result;
		DismissProgressDialog();
		ResolveConnectionResult();
	}
	
	/**
	 * Called when the Drive client disconnects.
	 */
	public void onDisconnected()
	{
		// Every path here ends in OnLoggedOut, which also clears the saved auto-login.
		Logger.LogOut( "UE3JavaGooglePlayServices::onDisconnected" );
		OnLoggedOut();
	}
	
    public void onSignOutComplete()
    {
        // Only dismisses the dialog that Logout showed during Games.signOut.
        DismissProgressDialog();
    }
        	
	/**
	 * Delegates to DriveClient.createFile, which answers native code itself; OnLoadComplete is
	 * empty, so the loader stays tracked until OnLoggedOut clears the list.
	 */
	private class GPSLoaderCreateFile implements GPSLoader
	{
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileName = null;
		private byte[] mFileData = null;
		
		public GPSLoaderCreateFile(DriveClient driveClient, int FileIndex, String FileName, byte[] FileData)
		{
			mDriveClient = driveClient;
			mFileIndex = FileIndex;
			mFileName = FileName;
			mFileData = FileData;
		}
	
		@Override
		public void Load()
		{
			mDriveClient.createFile(mFileIndex, mFileName, mFileData);
		}
	
		@Override
		public void OnLoadComplete()
		{
			
		}
	
		@Override
		public void Cancel()
		{
			// A null id marks a request cancelled while offline, while DriveClient.createFile
			// reports an empty id when the upload fails.
			UE3JavaApp.NativeCallback_GPSOnCreateFile(mFileIndex, null);
		}
	}
	
	/**
	 * Delegates to DriveClient.listFiles; on cancel native code receives null for both arrays.
	 */
	private class GPSLoaderListFiles implements GPSLoader
	{	
		private DriveClient mDriveClient;
		
		public GPSLoaderListFiles(DriveClient driveClient)
		{
			mDriveClient = driveClient;			
		}
		
		@Override
		public void Load()
		{			
			mDriveClient.listFiles();			
		}
	
		@Override
		public void OnLoadComplete()
		{
			
		}
	
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);			
		}
	}
	
	/**
	 * Delegates to DriveClient.readFile; cancel reports null data with the original index and id.
	 */
	private class GPSLoaderReadFile implements GPSLoader
	{
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileId = null;
		
		public GPSLoaderReadFile(DriveClient driveClient, int FileIndex, String FileId)
		{
			mDriveClient = driveClient;
			mFileIndex = FileIndex;
			mFileId = FileId;			
		}
		
		@Override
		public void Load()
		{
			mDriveClient.readFile(mFileIndex, mFileId);
		}
		
		@Override
		public void OnLoadComplete()
		{		
		}
		
		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnReadFile(mFileIndex, mFileId, null);
		}
	}
	
	/**
	 * Delegates to DriveClient.writeFile; cancel reports a null id, while a failed write reports
	 * an empty one.
	 */
	private class GPSLoaderWriteFile implements GPSLoader
	{
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileId = null;
		private byte[] mFileData = null;

		public GPSLoaderWriteFile(DriveClient driveClient, int FileIndex, String FileId, byte[] FileData)
		{
			mDriveClient = driveClient;
			mFileIndex = FileIndex;
			mFileId = FileId;
			mFileData = FileData;
		}
		
		@Override
		public void Load()
		{
			mDriveClient.writeFile(mFileIndex, mFileId, mFileData);			
		}

		@Override
		public void OnLoadComplete()
		{
			
		}

		@Override
		public void Cancel()
		{
			UE3JavaApp.NativeCallback_GPSOnWriteFile(mFileIndex, null);
		}
	}	
}
