/* Stand-in for Google Play Games' Achievement. */
package com.google.android.gms.games.achievement;

public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String mId, mName;
	private final int mState;

	Achievement(String Id, String Name, int State)
	{
		mId = Id;
		mName = Name;
		mState = State;
	}

	public String getAchievementId() { return mId; }
	public String getName() { return mName; }
	/**
	 * The library returns the console's description; this one joins name and id.
	 */
	public String getDescription() { return mName + " (" + mId + ")"; }
	public int getState() { return mState; }
	public String toString() { return "Achievement{" + mId + ", state=" + mState + "}"; }
}
