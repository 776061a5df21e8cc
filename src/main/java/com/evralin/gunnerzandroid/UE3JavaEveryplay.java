/*
 * Wraps the static Everyplay API for the game. Init configures and starts the library with this
 * object as its listener, and the game then calls the recording, playback and sharing methods. The
 * library reports events back through the listener methods, which only log them or ignore them.
 * Init must run before the other calls, because it is what hands the activity and credentials to
 * Everyplay. OnPause and OnResume do nothing.
 */
package com.evralin.gunnerzandroid;

import android.app.Activity;

import com.everyplay.Everyplay.Everyplay;
import com.everyplay.Everyplay.IEveryplayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UE3JavaEveryplay implements IEveryplayListener 
{

	/**
	 * Shared handle for callers that reach this wrapper statically; this class does not set it
	 * itself.
	 */
	public static UE3JavaEveryplay EveryplayInstance = null;
	
	private static String CLIENT_ID 		= "YOUR_EVERYPLAY_CLIENT_ID";
	private static String CLIENT_SECRET 	= "YOUR_EVERYPLAY_CLIENT_SECRET";
	private static String REDIRECT_URI 		= "https://m.everyplay.com/auth";
	
	private Activity GameActivity = null;
	
	public void Init(Activity MainActivity)
	{
		Logger.LogOut("Java everyplay init");
		GameActivity = MainActivity;		
		Everyplay.configureEveryplay(CLIENT_ID, CLIENT_SECRET, REDIRECT_URI);
	    Everyplay.initEveryplay(this, GameActivity);
	    
	}
	public void OnPause()
	{
	}
	public void OnResume()
	{
	}
	
	public void ShowEveryplay()
	{
		Logger.LogOut("Java ShowEveryplay");
		Everyplay.showEveryplay();
	}
	
	public void StartRecording()
	{
		Logger.LogOut("Java StartRecording");
		// A paused session is resumed rather than restarted, so calling PauseRecording and then
		// StartRecording continues the same recording.
		if (Everyplay.isPaused())
		{
			Everyplay.resumeRecording();
		}
		else
		{
			Everyplay.startRecording();
		}
	}
	
	public void StopRecording()
	{
		Logger.LogOut("Java StopRecording");
		Everyplay.stopRecording();		
	}
	
	public void PauseRecording()
	{
		Logger.LogOut("Java PauseRecording");
		Everyplay.pauseRecording();
	}
	
	//Stop recording AND Play last recording
	public void PlayLastRecording()
	{
		Logger.LogOut("Java PlayLastRecording");
		// Any recording still in progress is stopped before playback is requested; if nothing is
		// recording, the last finished recording is played as it is.
		if (Everyplay.isRecording())
		{
			Everyplay.stopRecording();
		}
		Everyplay.playLastRecording();
	}
	
	public void PlayVideo()
	{
		Logger.LogOut("Java PlayVideo");
		// Asks Everyplay to play the first video returned by a query ordered by popularity and
		// limited to one result.
		Everyplay.playVideo("https://api.everyplay.com/videos?order=popularity&limit=1");
	}
	
	public void ShowEveryplaySharingModal()
	{
		Logger.LogOut("Java ShowEveryplaySharingModal");
		Everyplay.showEveryplaySharingModal();
	}
	
	//Takes a Json object as string
	public void SetMetadata(String Value)
	{
		try 
		{
			// Value must parse as a JSON object; malformed input throws JSONException, which is
			// printed, and no metadata is merged.
			JSONObject data = new JSONObject(Value);
			Logger.LogOut("Java SetMetadata JsonObject: " + data.toString(0));
			Everyplay.mergeSessionDeveloperData(data);
		}
		catch (JSONException e) 
	    {
			e.printStackTrace();
		}
	}

	@Override
	public void onEveryplayShown() 
	{
		Logger.LogOut("onEveryplayShown");
		
	}

	@Override
	public void onEveryplayHidden()
	{
		Logger.LogOut("onEveryplayHidden");
	}

	/**
	 * The listener callbacks from here down only log their arguments and pass nothing back to the
	 * game.
	 */
	@Override
	public void onEveryplayReadyForRecording(int enabled) {
		Logger.LogOut("onEveryplayReadyForRecording: " + enabled);
	}

	@Override
	public void onEveryplayRecordingStarted() {
		Logger.LogOut("onEveryplayRecordingStarted");
	}

	@Override
	public void onEveryplayRecordingStopped() {
		Logger.LogOut("onEveryplayRecordingStopped");
	}

	@Override
	public void onEveryplayFaceCamSessionStarted() 
	{
		Logger.LogOut("onEveryplayFaceCamSessionStarted");
	}

	@Override
	public void onEveryplayFaceCamRecordingPermission(int granted)
	{
		Logger.LogOut("onEveryplayFaceCamRecordingPermission: " + granted);
	}

	@Override
	public void onEveryplayFaceCamSessionStopped() 
	{
		Logger.LogOut("onEveryplayFaceCamSessionStopped");
	}

	@Override
	public void onEveryplayUploadDidStart(int videoId)
	{
		Logger.LogOut("onEveryplayUploadDidStart: " + videoId);
	}

	/**
	 * Upload progress is ignored, so nothing is logged between the start of an upload and its
	 * completion.
	 */
	@Override
	public void onEveryplayUploadDidProgress(int videoId, double progressDouble) 
	{
	}

	@Override
	public void onEveryplayUploadDidComplete(int videoId)
	{
		Logger.LogOut("onEveryplayUploadDidComplete: " + videoId);
	}

	//Will be called if Everyplay thumbnail preview texture could be baked to a file at the filePath.
	@Override
	public void onEveryplayThumbnailReadyAtFilePath(String filePath)
	{
		Logger.LogOut("onEveryplayThumbnailReadyAtFilePath: " + filePath);
	}

	//Will be called if the Everyplay thumbnail texture has been updated.
	@Override
	public void onEveryplayThumbnailReadyAtTextureId(int textureId, int portraitMode) 
	{
		Logger.LogOut("onEveryplayThumbnailReadyAtTextureId: " + textureId + " portraitMode: " + portraitMode);
	}

	@Override
	public void onEveryplayAccountDidChange() 
	{
		Logger.LogOut("onEveryplayAccountDidChange");
	}
	


}
