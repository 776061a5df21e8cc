/*
 * Stand-in for Google Play Games' Leaderboards API, kept in memory: each player's best score per
 * leaderboard, ranked highest first (equal scores share a rank). Every player of this stand-in
 * signed in on this device, so the social collection holds the same players as the public one.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;
	public static final int COLLECTION_SOCIAL = 1;

	public interface LoadScoresResult
	{
		LeaderboardScoreBuffer getScores();
	}

	/** leaderboard id -> account name -> best score */
	private static final Map<String, Map<String, Long>> sBest = new HashMap<String, Map<String, Long>>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		if (!sBest.containsKey(leaderboardId))
		{
			sBest.put(leaderboardId, new HashMap<String, Long>());
		}
		Map<String, Long> Best = sBest.get(leaderboardId);
		String Account = client.getAccountName();
		if (!Best.containsKey(Account) || Best.get(Account) < score)
		{
			Best.put(Account, score);
		}
	}

	/** All entries of a leaderboard, best first, with their ranks. */
	private static List<LeaderboardScore> ranked(String leaderboardId)
	{
		List<Map.Entry<String, Long>> Entries = new ArrayList<Map.Entry<String, Long>>();
		if (sBest.containsKey(leaderboardId))
		{
			Entries.addAll(sBest.get(leaderboardId).entrySet());
		}
		Entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<LeaderboardScore> Scores = new ArrayList<LeaderboardScore>();
		for (int Index = 0; Index < Entries.size(); Index++)
		{
			long Score = Entries.get(Index).getValue();
			long Rank = (Index > 0 && Scores.get(Index - 1).getRawScore() == Score) ? Scores.get(Index - 1).getRank() : Index + 1;
			Scores.add(new LeaderboardScore(new Player(Entries.get(Index).getKey()), Rank, Score));
		}
		return Scores;
	}

	private static PendingResult<LoadScoresResult> result(final List<LeaderboardScore> Scores)
	{
		return new PendingResult<LoadScoresResult>(new LoadScoresResult()
		{
			public LeaderboardScoreBuffer getScores() { return new LeaderboardScoreBuffer(Scores); }
		});
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
	{
		client.getAccountName();
		List<LeaderboardScore> Scores = ranked(leaderboardId);
		return result(new ArrayList<LeaderboardScore>(Scores.subList(0, Math.min(maxResults, Scores.size()))));
	}

	/** A page of maxResults (1 to 25, as the library takes) entries around the player; empty when the player has no score. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults)
	{
		if (maxResults < 1 || maxResults > 25)
		{
			throw new IllegalArgumentException("Max results must be between 1 and 25");
		}
		String PlayerId = new Player(client.getAccountName()).getPlayerId();
		List<LeaderboardScore> Scores = ranked(leaderboardId);
		int Position = -1;
		for (int Index = 0; Index < Scores.size(); Index++)
		{
			if (Scores.get(Index).getScoreHolder().getPlayerId().equals(PlayerId))
			{
				Position = Index;
			}
		}
		if (Position < 0)
		{
			return result(new ArrayList<LeaderboardScore>());
		}
		int Start = Math.max(0, Math.min(Position - maxResults / 2, Scores.size() - maxResults));
		return result(new ArrayList<LeaderboardScore>(Scores.subList(Start, Math.min(Start + maxResults, Scores.size()))));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
