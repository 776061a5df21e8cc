/*
 * Drives UE3JavaTwitter's OAuth sign-in through a browser step, then posts tweets against
 * TwitterReplacement. Its STATUSES and MEDIA lists record what was actually posted. The login
 * survives an activity restart. A verifier the service never issued fails both the login and the
 * tweet queued behind it.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evralin.gunnerzandroid.engine.EngineSession;
import com.evralin.gunnerzandroid.engine.TwitterReplacement;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Twitter sign-in through the browser, tweets, logout. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaTwitterTest extends AppTestBase
{
	UE3JavaTwitter twitter()
	{
		return UE3JavaTwitter.TwitterInstance;
	}

	/** The browser opens the page the app asked for, and its callback comes back to the game. */
	void browse()
	{
		// The app must have opened the authenticate page. EngineSession.browse then follows its
		// redirect and hands the oauth callback to the game as a new intent.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertTrue(page.getDataString(), page.getDataString().startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));
		EngineSession.browse(controller, page);
	}

	@Test
	public void signInTweetRestartAndLogout() throws Exception
	{
		// A tweet with no login reports a failed auth and then a failed request, and nothing is
		// posted.
		twitter().Tweet("fails without a login");
		assertCalls(asList("NativeCallback_TwitterAuthDone(false)", "NativeCallback_TwitterRequestDone(false)"));
		assertTrue(twitter().AuthorizeAccounts("consumer", "secret"));
		browse();
		assertCalls(asList("NativeCallback_TwitterAuthDone(true)"));
		assertEquals(TwitterReplacement.USER_NAME, twitter().GetAccountName());
		assertEquals(Long.toString(TwitterReplacement.USER_ID), twitter().GetAccountId());
		assertEquals(1, twitter().GetNumAccounts());
		// Asking to authorize while already logged in returns false.
		assertFalse(twitter().AuthorizeAccounts("consumer", "secret"));

		twitter().Tweet("first score");
		assertCalls(asList("NativeCallback_TwitterRequestDone(true)"));
		assertEquals("first score", TwitterReplacement.STATUSES.get(TwitterReplacement.STATUSES.size() - 1));
		assertFalse(TwitterReplacement.STATUSES.contains("fails without a login"));

		File image = File.createTempFile("shot", ".png");
		// Bytes that are not text check that the upload keeps the file byte for byte.
		Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, '%', (byte) 0xff });
		twitter().TweetImage("New high score", image.getPath());
		assertCalls(asList("NativeCallback_TwitterRequestDone(true)"));
		assertEquals("New high score", TwitterReplacement.STATUSES.get(TwitterReplacement.STATUSES.size() - 1));
		assertArrayEquals(Files.readAllBytes(image.toPath()), TwitterReplacement.MEDIA.get(TwitterReplacement.MEDIA.size() - 1));
		// A missing image file fails the request, and its text is not posted.
		twitter().TweetImage("no image", image.getPath() + ".missing");
		assertCalls(asList("NativeCallback_TwitterRequestDone(false)"));
		assertFalse(TwitterReplacement.STATUSES.contains("no image"));

		// Destroys and relaunches the game, after which the account is still logged in.
		controller.pause().stop().destroy();
		startGame();
		assertTrue(twitter().IsLoggedIn());
		assertEquals(TwitterReplacement.USER_NAME, twitter().GetAccountName());

		twitter().LogoutFromTwitter();
		assertFalse(twitter().IsLoggedIn());
		// After logout, the name and the id are empty strings, not null.
		assertEquals("", twitter().GetAccountName());
		assertEquals("", twitter().GetAccountId());
	}

	@Test
	public void verifierTheServiceDidNotIssueFailsTheLoginAndThePendingTweet()
	{
		assertTrue(twitter().AuthorizeAccounts("consumer", "secret"));
		Intent page = shadowOf(app).getNextStartedActivity();
		// This tweet waits on the pending login, so the failed login also fails it.
		twitter().Tweet("never sent");
		// Reuses the authenticate page's query, which carries the request token, and adds a
		// verifier the replacement never issued.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("oauth://com.evralin.gunnerzandroid?" + page.getData().getQuery() + "&oauth_verifier=forged")));
		assertCalls(asList("NativeCallback_TwitterAuthDone(false)", "NativeCallback_TwitterRequestDone(false)"));
		assertFalse(twitter().IsLoggedIn());
		assertFalse(TwitterReplacement.STATUSES.contains("never sent"));
	}
}
