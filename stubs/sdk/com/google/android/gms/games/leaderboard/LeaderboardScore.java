/* Stand-in for Google Play Games' LeaderboardScore. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final Player mHolder;
	private final long mRank, mRawScore;

	LeaderboardScore(Player Holder, long Rank, long RawScore)
	{
		mHolder = Holder;
		mRank = Rank;
		mRawScore = RawScore;
	}

	public Player getScoreHolder() { return mHolder; }
	public String getScoreHolderDisplayName() { return mHolder.getDisplayName(); }
	public long getRank() { return mRank; }
	public long getRawScore() { return mRawScore; }
}
