/*
 * Bridges the game to the Facebook SDK session model. Init stores the activity, and OnAppCreate
 * builds the lifecycle helper that logs session changes. Authorize opens a session, fetches the
 * /me user and passes its id, name and token to native code. OpenDialog and SendGraphRequest then
 * act on that session from the UI thread, and dialog results go back through native callbacks.
 * Init must run before OnAppCreate, and Authorize must succeed before OpenDialog does anything,
 * because OpenDialog checks the user fields that Authorize fills. Disconnect closes the session
 * and resets those fields.
 */
package com.evralin.gunnerzandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

public class UE3JavaFacebook 
{
	/**
	 * Static handle that the /me callback uses to set mAuthorized; it must point at this object
	 * before Authorize's callback runs, or that write cannot happen.
	 */
	public static UE3JavaFacebook FacebookSupport;
	
	
	private UE3JavaApp mGameActivity = null;
	
	private UiLifecycleHelper fbUiLifecycleHelper;
	
	/**
	 * Set only when /me returns a user; together with CurrentUser it decides whether OpenDialog
	 * shows anything.
	 */
	private boolean bHasBeenInitialized = false;
	private String UserName = "";
	private String AccessToken = "";
	private String UserId = "";
	
	private GraphUser CurrentUser = null;
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;
	private boolean mAuthorized = false;

	
	
	
	public void Init(final UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
		
	}
	
	public void OnAppCreate(final android.os.Bundle SavedInstanceState)
	{
		Logger.LogOut("**** Facebook OnAppCreate");
		// Sessions
		fbUiLifecycleHelper = new UiLifecycleHelper(mGameActivity, new Session.StatusCallback() 
		{
			@Override
		    public void call(Session session, SessionState state, Exception exception) 
			{
		    	// This callback only logs state changes and exceptions; it never touches the user
		    	// fields, which only Authorize's own callback fills.
		    	Logger.LogOut("Session state changed: " + state + "  permissions: " + session.getPermissions());

		        if (exception != null)
		        {
		        	Logger.LogOut("UiLifecycleHelper exception: " + exception.getMessage());	            
		        }
		        if ( state.isOpened() )
		        {
		        	if ( state.equals( SessionState.OPENED_TOKEN_UPDATED ) ) 
		        	{
		            	Logger.LogOut("Session state changed: " + state + "  permissions: " + Session.getActiveSession().getPermissions());		
		        	}
		        	
		        }
		    }
		});
		fbUiLifecycleHelper.onCreate(SavedInstanceState);
	}
	public void OnAppSaveInstanceState(android.os.Bundle outState)
	{
	}
	public void OnAppActivityResult(int requestCode, int resultCode, android.content.Intent data)
	{
		// Every result goes to the session: a cancelled login closes it as a failed one.
		Session.getActiveSession().onActivityResult(mGameActivity, requestCode, resultCode, data);
	}
	
	public void OnAppStart()
	{
	}
	
	public void OnAppStop()
	{
	}
	
	public void Authorize()
	{
		//Already authorized: nothing to do
		if (IsAuthorized())
		{
			Logger.LogOut("JavaFacebook: User already authorized");
			return;
		}
		else
		{
			// Passing true allows the login UI to be shown; the callback runs on each state
			// change, and every opened state issues a new /me request.
			Session.openActiveSession(mGameActivity, true, new Session.StatusCallback() 
			{
				@Override
				public void call(Session session, SessionState state, Exception exception) 
				{
					if (session.isOpened()) 
					{
						// make request to the /me API
						Request.newMeRequest(session,
								new Request.GraphUserCallback() 
								{
									@Override
									public void onCompleted(GraphUser user, Response response) 
									{
										// A null user means the /me request gave no user, so the
										// flags are reset and native code gets no callback.
										if (user != null) 
										{
											CurrentUser = user;
											bHasBeenInitialized = true;
										    UserName = user.getName();
										    UserId = user.getId();
										    AccessToken = Session.getActiveSession().getAccessToken();
										    FacebookSupport.mAuthorized = true;
										    // Both native callbacks run on the UI thread, saving
										    // the user info before reporting that authorization is
										    // done.
										    mGameActivity.runOnUiThread(new Runnable() 
										    {
											    public void run()
											    {
											    	UE3JavaApp.NativeCallback_FBSaveUserInfo(UserId, UserName, AccessToken);
	
											    	UE3JavaApp.NativeCallback_FBAuthorizationDone();
											    }
										    });
										    
										}
										else
										{
											FacebookSupport.mAuthorized = false;
											bHasBeenInitialized = false;
										}
									}
								}
						).executeAsync();
					}
				}
			});
			
		}
		
	}
	
	
	public boolean IsAuthorized()
	{
		// Checks only the active session, not mAuthorized, so an open session counts as authorized
		// even before /me has returned.
		return (Session.getActiveSession() != null && Session.getActiveSession().isOpened());
	
	}
	public void Disconnect()
	{
		if (Session.getActiveSession() != null)
		{
			//Stop current active session if it exists
			Session.getActiveSession().closeAndClearTokenInformation();
		}
       
		// UserName, UserId and AccessToken keep their previous values here; only the user object
		// and the two flags are reset.
		CurrentUser = null;
		bHasBeenInitialized = false;
		mAuthorized = false;
	}

	//KeyVal = even numbers are keys, odd are values
	public void OpenDialog(String Action, String[] KeysAndParams)
	{
		// Without a user from Authorize, the dialog is skipped and only a log line is written.
		if (CurrentUser != null && bHasBeenInitialized)
		{
			Bundle params = new Bundle();
			//Just loop through even number indexes + 1 as its 2 at a time, so n + 2 each time
			for (int i = 0; i < KeysAndParams.length-1; i+=2)
			{
				// With five entries the loop stops before index 4: it adds the pairs 0 to 1 and 2
				// to 3, so an unpaired trailing key is dropped.
				params.putString(KeysAndParams[i], KeysAndParams[i + 1]);
			}
			ShowDialogWithoutNotificationBar(Action, params);
		}
		else
		{
			Logger.LogOut("**** PostToWall return");
		}
	}
	
	
	private void ShowDialogWithoutNotificationBar(final String action, final Bundle params)
	{
		mGameActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				dialog = new WebDialog.Builder(mGameActivity, Session.getActiveSession(), action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() 
				{
					@Override
					public void onComplete(Bundle values, FacebookException error) 
					{
						// A cancelled dialog counts as success; only an error that is not a
						// cancellation reports false to native code.
						if ((error != null) && !(error instanceof FacebookOperationCanceledException)) 
						{
							Logger.LogOut("Facebook network error");
							UE3JavaApp.NativeCallback_FBDialogComplete(false);
						} 
						else 
						{
							Logger.LogOut("**** FB dialog complete");
							UE3JavaApp.NativeCallback_FBDialogComplete(true);
						}
						dialog = null;
						dialogAction = null;
						dialogParams = null;
					}
				}).build();
				// Disable the notification bar
				Window dialog_window = dialog.getWindow();
				// FLAG_FULLSCREEN on the dialog's window hides the status bar while the dialog is
				// up; it has to be set after build() creates the dialog and before show().
				dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Save working copies
				dialogAction = action;
				dialogParams = params;
				
				// Show Dialog
				dialog.show();
			}
		});
	
	}
	
	
	public void SendGraphRequest(final String GraphRequestString)
	{
		mGameActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// A GET of the path with the active session; the response or its error is logged
				Request.newGraphPathRequest(Session.getActiveSession(), GraphRequestString, new Request.Callback() 
				{
					@Override
					public void onCompleted(Response response) 
					{
						if (response.getError() != null)
						{
							Logger.LogOut("**** FB graph request " + GraphRequestString + " error: " + response.getError());
						}
						else
						{
							Logger.LogOut("**** FB graph request " + GraphRequestString + ": " + response.getGraphObject().getInnerJSONObject());
						}
					}
				}).executeAsync();
			}
		});
	}
	
	
	
	public String GetUserName()
	{
		return UserName;
	}
	

	
	public String GetAccessToken()
	{
		return AccessToken;
	}
	
	public String GetUserId()
	{
		return UserId;
	}
	
	

	

	
}
