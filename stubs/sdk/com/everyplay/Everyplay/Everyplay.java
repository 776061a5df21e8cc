/*
 * Stand-in for the Everyplay SDK: a session recorder (recording, paused, the last recording) and its
 * screens (the Everyplay view, the sharing modal, a video player), each shown and then closed by the
 * user. Listener callbacks come later, posted to the main looper.
 */
package com.everyplay.Everyplay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;

public class Everyplay
{
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static IEveryplayListener sListener;
	private static boolean sRecording = false;
	private static boolean sPaused = false;
	private static boolean sHasLastRecording = false;
	/** The developer data of the current session, and the last video played. */
	public static final JSONObject sSessionData = new JSONObject();
	public static String sPlaying = null;

	public static void configureEveryplay(String clientId, String clientSecret, String redirectURI) {}

	public static void initEveryplay(IEveryplayListener listener, Activity activity)
	{
		sListener = listener;
		sHandler.post(new Runnable() { public void run() { sListener.onEveryplayReadyForRecording(1); } });
	}

	public static boolean isRecording() { return sRecording; }
	public static boolean isPaused() { return sPaused; }

	public static void startRecording()
	{
		if (!sRecording)
		{
			sRecording = true;
			sPaused = false;
			sHandler.post(new Runnable() { public void run() { sListener.onEveryplayRecordingStarted(); } });
		}
	}

	public static void pauseRecording()
	{
		sPaused = sRecording;
	}

	public static void resumeRecording()
	{
		sPaused = false;
	}

	public static void stopRecording()
	{
		if (sRecording)
		{
			sRecording = false;
			sPaused = false;
			sHasLastRecording = true;
			sHandler.post(new Runnable() { public void run() { sListener.onEveryplayRecordingStopped(); } });
		}
	}

	private static void showAndClose(String Video)
	{
		sPlaying = Video;
		sHandler.post(new Runnable()
		{
			public void run()
			{
				sListener.onEveryplayShown();
				sListener.onEveryplayHidden();
			}
		});
	}

	public static void playLastRecording()
	{
		if (sHasLastRecording)
		{
			showAndClose("last recording");
		}
	}

	public static void playVideo(String url)
	{
		showAndClose(url);
	}

	public static void showEveryplay()
	{
		showAndClose(null);
	}

	public static void showEveryplaySharingModal()
	{
		if (sHasLastRecording)
		{
			showAndClose(null);
		}
	}

	public static void mergeSessionDeveloperData(JSONObject data) throws org.json.JSONException
	{
		for (Iterator<String> Keys = data.keys(); Keys.hasNext(); )
		{
			String Key = Keys.next();
			sSessionData.put(Key, data.opt(Key));
		}
	}
}
