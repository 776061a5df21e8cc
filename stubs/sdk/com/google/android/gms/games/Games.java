/*
 * Stand-in for Google Play Games' entry point. The games service is kept in memory in this
 * process (see Achievements and Leaderboards); its screens are intents the activity starts.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();

	public static String getCurrentAccountName(GoogleApiClient client)
	{
		return client.getAccountName();
	}

	public static PendingResult<Boolean> signOut(GoogleApiClient client)
	{
		client.disconnect();
		return new PendingResult<Boolean>(true);
	}

	public static void setViewForPopups(GoogleApiClient client, View gamesContentView)
	{
	}
}
