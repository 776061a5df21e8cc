/*
 * Tests sign-in, achievements and leaderboards of the Play Games wrapper against stubbed services
 * whose answers are posted to the main looper, so each check idles it through calls first. Signing
 * in needs a device account; without one, Login starts a resolution screen instead. A sign-in is
 * remembered, so the next start logs in by itself until Logout.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Play Games sign-in, achievements and leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaGooglePlayServicesTest extends AppTestBase
{
	UE3JavaGooglePlayServices gps()
	{
		return UE3JavaGooglePlayServices.PlayServicesSupport;
	}

	void signIn(String Account)
	{
		shadowOf(AccountManager.get(app)).addAccount(new Account(Account, "com.google"));
		gps().Initialize(true, false, false);
		gps().Login();
		// calls drops the login callback so each test's own checks start from an empty list.
		calls();
	}

	@Test
	public void signInWithoutAccountResolvesThenAutoLogsIn() throws Exception
	{
		gps().Initialize(true, false, false);
		gps().Login();
		assertCalls(asList());
		ShadowActivity.IntentForResult resolution = shadowOf(app).getNextStartedActivityForResult();
		// With no account, Login reports nothing yet and starts a resolution screen under
		// RC_RESOLVE.
		assertEquals(UE3JavaGooglePlayServices.RC_RESOLVE, resolution.requestCode);

		shadowOf(app).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		assertCalls(asList("NativeCallback_GPSOnLoginChanged(false, \"\", \"\")"));
		// A cancelled resolution reports signed out and leaves a dialog showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		gps().Login();
		String login = calls().get(0);
		// The player id is g followed by digits, and the account name is the device account's.
		assertTrue(login, login.matches("NativeCallback_GPSOnLoginChanged\\(true, \"g\\d+\", \"ann@example.com\"\\)"));

		// The next start signs in by itself; after Logout it does not.
		controller.pause().stop().destroy();
		// startGame rebuilds the activity and its wrappers; Initialize alone then logs in,
		// repeating the same callback.
		startGame();
		gps().Initialize(true, false, false);
		assertCalls(asList(login));
		gps().Logout();
		controller.pause().stop().destroy();
		startGame();
		gps().Initialize(true, false, false);
		// After Logout, the next start stays signed out.
		assertCalls(asList());
	}

	@Test
	public void achievementsUnlockReadAndShow()
	{
		gps().ReadAchievements();
		gps().ShowAchievements();
		// Before sign-in, reading achievements reports null arrays and showing them starts
		// nothing.
		assertCalls(asList("NativeCallback_GPSOnAchievementsRead(null, null, null, null, null)"));
		signIn("ann@example.com");
		gps().UnlockAchievement(2, 100);
		// Id 42 is not among the stub's three achievements, so only achievement 2 ends up
		// unlocked.
		gps().UnlockAchievement(42, 100);
		gps().ReadAchievements();
		String read = calls().get(0);
		assertTrue(read, read.startsWith("NativeCallback_GPSOnAchievementsRead([1, 2, 3], "));
		assertTrue(read, read.endsWith(", [false, true, false], [false, false, false])"));
		gps().ShowAchievements();
		idle();
		assertEquals(UE3JavaGooglePlayServices.RC_ACHIEVEMENTS, shadowOf(app).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void leaderboardsRankScoresOfTwoPlayers()
	{
		signIn("ann@example.com");
		gps().SubmitLeaderboardScore(1, 300);
		// A lower second score does not replace the first player's best of 300.
		gps().SubmitLeaderboardScore(1, 200);
		gps().Logout();
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		signIn("bob@example.com");
		gps().SubmitLeaderboardScore(1, 900);
		// The first global read returns only the entry ranked 2; the friends, local and global
		// reads after it return both players, and the player read only the signed-in one.
		gps().ReadLeaderboardGlobalScores(1, 2, 1);
		gps().ReadLeaderboardGlobalScores(1, 1, 5);
		gps().ReadLeaderboardFriendsScores(1);
		gps().ReadLeaderboardLocalScores(1, 30);
		gps().ReadLeaderboardPlayerScore(1);
		gps().ReadLeaderboardPlayerScore(2);
		gps().ReadLeaderboardGlobalScores(99, 1, 5);
		// The unknown id fails at once; the loads answer later.
		assertCalls(asList("NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null)",
			"NativeCallback_GPSOnLeaderboardScoresRead(1, [\"ann\"], [2], [300])",
			"NativeCallback_GPSOnLeaderboardScoresRead(1, [\"bob\", \"ann\"], [1, 2], [900, 300])",
			"NativeCallback_GPSOnLeaderboardScoresRead(1, [\"bob\", \"ann\"], [1, 2], [900, 300])",
			"NativeCallback_GPSOnLeaderboardScoresRead(1, [\"bob\", \"ann\"], [1, 2], [900, 300])",
			"NativeCallback_GPSOnLeaderboardScoresRead(1, [\"bob\"], [1], [900])",
			"NativeCallback_GPSOnLeaderboardScoresRead(-1, null, null, null)"));
		// Each show starts a screen for result under its own request code.
		gps().ShowLeaderboard(1);
		gps().ShowLeaderboards();
		idle();
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARDS, shadowOf(app).getNextStartedActivityForResult().requestCode);
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARD, shadowOf(app).getNextStartedActivityForResult().requestCode);
	}
}
