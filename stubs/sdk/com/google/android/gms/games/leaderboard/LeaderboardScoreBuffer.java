/* Stand-in for Google Play Games' LeaderboardScoreBuffer. */
package com.google.android.gms.games.leaderboard;

import java.util.Iterator;
import java.util.List;

public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore>
{
	/**
	 * No release() needed here, unlike the library's buffers.
	 */
	private final List<LeaderboardScore> mScores;

	LeaderboardScoreBuffer(List<LeaderboardScore> Scores)
	{
		mScores = Scores;
	}

	public int getCount() { return mScores.size(); }
	public LeaderboardScore get(int position) { return mScores.get(position); }
	public Iterator<LeaderboardScore> iterator() { return mScores.iterator(); }
}
