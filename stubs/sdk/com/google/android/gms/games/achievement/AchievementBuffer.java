/* Stand-in for Google Play Games' AchievementBuffer. */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer
{
	/**
	 * No release() needed here, unlike the library's buffer.
	 */
	private final List<Achievement> mAchievements;

	AchievementBuffer(List<Achievement> Achievements)
	{
		mAchievements = Achievements;
	}

	public int getCount() { return mAchievements.size(); }
	public Achievement get(int position) { return mAchievements.get(position); }
}
