/* Stand-in for Google Play Games' Player: one signed-in Google account. */
package com.google.android.gms.games;

public class Player
{
	private final String mPlayerId, mDisplayName;

	public Player(String AccountName)
	{
		mPlayerId = "g" + Integer.toUnsignedString(AccountName.hashCode());
		mDisplayName = AccountName.split("@")[0];
	}

	public String getPlayerId() { return mPlayerId; }
	public String getDisplayName() { return mDisplayName; }
}
