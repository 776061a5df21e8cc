/*
 * Stand-in for the game engine's native library: serves UE3JavaApp's NativeCallback_* methods under
 * Robolectric. Each callback is printed with its arguments and kept in CALLS, in order.
 */
package com.evralin.gunnerzandroid.engine;

import com.evralin.gunnerzandroid.UE3JavaApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity
{
	/** Every callback the Java layer made, as printed. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static String text(Object Value)
	{
		if (Value instanceof byte[])
		{
			return "\"" + new String((byte[]) Value) + "\"";
		}
		if (Value instanceof Object[])
		{
			String[] Items = new String[((Object[]) Value).length];
			for (int i = 0; i < Items.length; i++)
			{
				Items[i] = text(((Object[]) Value)[i]);
			}
			return Arrays.toString(Items);
		}
		if (Value != null && Value.getClass().isArray())
		{
			String Items = Arrays.deepToString(new Object[] { Value });
			return Items.substring(1, Items.length() - 1);
		}
		return Value instanceof String ? "\"" + Value + "\"" : String.valueOf(Value);
	}

	static void call(String Name, Object... Args)
	{
		String[] Texts = new String[Args.length];
		for (int i = 0; i < Args.length; i++)
		{
			Texts[i] = text(Args[i]);
		}
		String Call = Name + "(" + String.join(", ", Texts) + ")";
		CALLS.add(Call);
		System.out.println("<- " + Call);
	}

	@Implementation
	protected void NativeCallback_ProcessProductList(int Count, String[] Ids, String[] Names, String[] Descriptions, String[] Prices)
	{
		call("NativeCallback_ProcessProductList", Count, Ids, Names, Descriptions, Prices);
	}

	@Implementation
	protected void NativeCallback_PurchaseComplete(boolean bSuccess, String ProductId, String Payload)
	{
		call("NativeCallback_PurchaseComplete", bSuccess, ProductId, Payload);
	}

	@Implementation
	protected void NativeCallback_RestorePurchaseResponse(boolean bSuccess, String ProductId, String Payload)
	{
		call("NativeCallback_RestorePurchaseResponse", bSuccess, ProductId, Payload);
	}

	@Implementation
	protected void NativeCallback_DoDeferredCommand(String Command)
	{
		call("NativeCallback_DoDeferredCommand", Command);
	}

	@Implementation
	protected void NativeCallback_DoSomeReward(String RewardKey)
	{
		call("NativeCallback_DoSomeReward", RewardKey);
	}

	@Implementation
	protected static void NativeCallback_ApplovinVideoReward(String Reward)
	{
		call("NativeCallback_ApplovinVideoReward", Reward);
	}

	@Implementation
	protected static void NativeCallback_GiveTapjoyReward(int Points)
	{
		call("NativeCallback_GiveTapjoyReward", Points);
	}

	@Implementation
	protected static void NativeCallback_TapjoyOfferWallHidden()
	{
		call("NativeCallback_TapjoyOfferWallHidden");
	}

	@Implementation
	protected static void NativeCallback_FBSaveUserInfo(String UserId, String UserName, String AccessToken)
	{
		call("NativeCallback_FBSaveUserInfo", UserId, UserName, AccessToken);
	}

	@Implementation
	protected static void NativeCallback_FBAuthorizationDone()
	{
		call("NativeCallback_FBAuthorizationDone");
	}

	@Implementation
	protected static void NativeCallback_FBDialogComplete(boolean bSuccess)
	{
		call("NativeCallback_FBDialogComplete", bSuccess);
	}

	@Implementation
	protected static void NativeCallback_TwitterAuthDone(boolean bSuccess)
	{
		call("NativeCallback_TwitterAuthDone", bSuccess);
	}

	@Implementation
	protected static void NativeCallback_TwitterRequestDone(boolean bSuccess)
	{
		call("NativeCallback_TwitterRequestDone", bSuccess);
	}

	@Implementation
	protected static void NativeCallback_GPSOnLoginChanged(boolean bLoggedIn, String PlayerId, String AccountName)
	{
		call("NativeCallback_GPSOnLoginChanged", bLoggedIn, PlayerId, AccountName);
	}

	@Implementation
	protected static void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] Unlocked, boolean[] Secret)
	{
		call("NativeCallback_GPSOnAchievementsRead", Ids, Names, Descriptions, Unlocked, Secret);
	}

	@Implementation
	protected static void NativeCallback_GPSOnLeaderboardScoresRead(int LeaderboardId, String[] Players, int[] Ranks, long[] Scores)
	{
		call("NativeCallback_GPSOnLeaderboardScoresRead", LeaderboardId, Players, Ranks, Scores);
	}

	@Implementation
	protected static void NativeCallback_GPSOnListFiles(String[] FileIds, String[] FileNames)
	{
		call("NativeCallback_GPSOnListFiles", FileIds, FileNames);
	}

	@Implementation
	protected static void NativeCallback_GPSOnReadFile(int FileIndex, String FileId, byte[] FileData)
	{
		call("NativeCallback_GPSOnReadFile", FileIndex, FileId, FileData);
	}

	@Implementation
	protected static void NativeCallback_GPSOnCreateFile(int FileIndex, String FileId)
	{
		call("NativeCallback_GPSOnCreateFile", FileIndex, FileId);
	}

	@Implementation
	protected static void NativeCallback_GPSOnWriteFile(int FileIndex, String FileId)
	{
		call("NativeCallback_GPSOnWriteFile", FileIndex, FileId);
	}

	@Implementation
	protected static void NativeCallback_RemoteNotificationsRegistrationDone(boolean bSuccess, String Token)
	{
		call("NativeCallback_RemoteNotificationsRegistrationDone", bSuccess, Token);
	}

	@Implementation
	protected static void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values)
	{
		call("NativeCallback_RemoteNotificationReceived", Message, Keys, Values);
	}

	@Implementation
	protected static void NativeCallback_ProcessHttpResponse(int Status, String[] HeaderNames, String[] HeaderValues, String Content, int RequestNumber)
	{
		call("NativeCallback_ProcessHttpResponse", Status, HeaderNames, HeaderValues, Content, RequestNumber);
	}

	@Implementation
	protected static void NativeCallback_SetNtpTimeAsString(String NtpTime)
	{
		call("NativeCallback_SetNtpTimeAsString", NtpTime);
	}

	@Implementation
	protected static void NativeCallback_UpdatePerformanceSettings(int PerformanceLevel, float ResolutionScale)
	{
		call("NativeCallback_UpdatePerformanceSettings", PerformanceLevel, ResolutionScale);
	}
}
