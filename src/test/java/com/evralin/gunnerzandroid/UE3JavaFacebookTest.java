/*
 * Drives the Facebook wrapper through a full login round trip: Authorize starts the SDK's login
 * activity, the test runs that activity itself and hands its result back to the game activity,
 * which relays it to the wrapper. Once signed in, the wrapper saves the user info, writes
 * graph-request answers to the log and reports feed-dialog outcomes, which the test selects
 * through ShadowFacebookWebView.FEED_OUTCOME.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManager;

import com.evralin.gunnerzandroid.engine.FacebookReplacement;
import com.evralin.gunnerzandroid.engine.ShadowFacebookWebView;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Facebook sign-in, the feed dialog, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaFacebookTest extends AppTestBase
{
	UE3JavaFacebook facebook()
	{
		return UE3JavaFacebook.FacebookSupport;
	}

	/** The login screen the session started runs, and its result goes back to the game. */
	void logIn(int ResultCode) throws Exception
	{
		facebook().Authorize();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent);
		// The login activity needs a calling activity to return its result to.
		shadowOf(login.get()).setCallingActivity(app.getComponentName());
		login.setup();
		idle();
		assertTrue(login.get().isFinishing());
		// For RESULT_OK the login screen's own result code is passed on; any other code replaces
		// it, as when the player cancels.
		shadowOf(app).receiveResult(started.intent, ResultCode == Activity.RESULT_OK ? shadowOf(login.get()).getResultCode() : ResultCode, shadowOf(login.get()).getResultIntent());
	}

	@Test
	public void authorizeThenPostToTheFeed() throws Exception
	{
		facebook().OpenDialog("feed", new String[] { "name", "My score" });
		// A dialog requested before sign-in is not opened.
		assertNull(ShadowDialog.getLatestDialog());
		logIn(Activity.RESULT_OK);
		// The user-info and authorization callbacks come from a request that answers later, hence
		// awaitCalls.
		List<String> calls = awaitCalls(2);
		String token = facebook().GetAccessToken();
		assertEquals(asList("NativeCallback_FBSaveUserInfo(\"" + FacebookReplacement.USER_ID + "\", \"" + FacebookReplacement.USER_NAME + "\", \"" + token + "\")",
			"NativeCallback_FBAuthorizationDone()"), calls);
		assertTrue(facebook().IsAuthorized());
		assertEquals(FacebookReplacement.USER_NAME, facebook().GetUserName());
		assertEquals(FacebookReplacement.USER_ID, facebook().GetUserId());
		facebook().Authorize();
		idle();
		// Authorizing again while signed in starts no new login screen.
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		facebook().SendGraphRequest("me");
		// Graph request results go only to the log, so the test reads them back from there.
		assertEquals("**** FB graph request me: {\"id\":\"" + FacebookReplacement.USER_ID + "\",\"name\":\"" + FacebookReplacement.USER_NAME + "\"}", awaitLog("**** FB graph request"));

		facebook().OpenDialog("feed", new String[] { "name", "My score", "caption", "100" });
		idle();
		// The feed dialog opens fullscreen.
		assertTrue((ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertCalls(asList("NativeCallback_FBDialogComplete(true)"));
		ShadowFacebookWebView.FEED_OUTCOME = "error_code=500&error_message=Service+unavailable";
		facebook().OpenDialog("feed", new String[] { "name", "My score" });
		// An error code of 500 is reported as a failed dialog.
		assertCalls(asList("NativeCallback_FBDialogComplete(false)"));
		ShadowFacebookWebView.FEED_OUTCOME = "error_code=4201";
		facebook().OpenDialog("feed", new String[] { "name", "My score" });
		// Error code 4201 is still reported as success.
		assertCalls(asList("NativeCallback_FBDialogComplete(true)"));

		// Disconnect signs the player out at once.
		facebook().Disconnect();
		assertFalse(facebook().IsAuthorized());
	}

	@Test
	public void cancelledLoginIsNotAuthorized() throws Exception
	{
		logIn(Activity.RESULT_CANCELED);
		assertCalls(asList());
		assertFalse(facebook().IsAuthorized());
		// A cancelled login leaves the active session in CLOSED_LOGIN_FAILED.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
		facebook().SendGraphRequest("me");
		String error = awaitLog("**** FB graph request");
		assertTrue(error, error.startsWith("**** FB graph request me error: "));
	}

	/** The latest log line that starts with Prefix, once the request answers. */
	static String awaitLog(String Prefix) throws InterruptedException
	{
		// Polls up to 500 times at 10 ms, about five seconds, scanning the entries under the
		// Logger's UE3 tag in order and returning the first match; null if none appears in time.
		for (int i = 0; i < 500; i++)
		{
			idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UE3"))
			{
				if (item.msg.startsWith(Prefix))
				{
					return item.msg;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}
}
