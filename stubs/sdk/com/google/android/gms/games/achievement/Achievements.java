/*
 * Stand-in for Google Play Games' Achievements API, kept in memory: the game's achievements are the
 * ids in its achievement_NN string resources (as the games console would hold them); each player
 * unlocks them for good.
 */
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Achievements
{
	public interface LoadAchievementsResult
	{
		AchievementBuffer getAchievements();
	}

	/** player id -> unlocked achievement ids */
	private static final Map<String, Set<String>> sUnlocked = new HashMap<String, Set<String>>();

	private static Set<String> unlocked(GoogleApiClient client)
	{
		String PlayerId = new Player(client.getAccountName()).getPlayerId();
		if (!sUnlocked.containsKey(PlayerId))
		{
			sUnlocked.put(PlayerId, new HashSet<String>());
		}
		return sUnlocked.get(PlayerId);
	}

	public void unlock(GoogleApiClient client, String id)
	{
		unlocked(client).add(id);
	}

	/**
	 * forceReload is ignored, unlike the library, where it bypasses cached data; each call
	 * rebuilds the list from achievement_01 upward until one is missing.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		Context context = client.mContext;
		final List<Achievement> Loaded = new ArrayList<Achievement>();
		Set<String> Unlocked = unlocked(client);
		for (int Number = 1; Number < 100; Number++)
		{
			String Name = String.format("achievement_%02d", Number);
			int ResourceId = context.getResources().getIdentifier(Name, "string", context.getPackageName());
			if (ResourceId == 0)
			{
				break;
			}
			String Id = context.getString(ResourceId);
			Loaded.add(new Achievement(Id, Name, Unlocked.contains(Id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
		{
			public AchievementBuffer getAchievements() { return new AchievementBuffer(Loaded); }
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		client.getAccountName();
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
