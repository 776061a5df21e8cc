/* Stand-in for Everyplay's listener. */
package com.everyplay.Everyplay;

public interface IEveryplayListener
{
	void onEveryplayShown();
	void onEveryplayHidden();
	void onEveryplayReadyForRecording(int enabled);
	void onEveryplayRecordingStarted();
	void onEveryplayRecordingStopped();
	void onEveryplayFaceCamSessionStarted();
	void onEveryplayFaceCamRecordingPermission(int granted);
	void onEveryplayFaceCamSessionStopped();
	void onEveryplayUploadDidStart(int videoId);
	void onEveryplayUploadDidProgress(int videoId, double progress);
	void onEveryplayUploadDidComplete(int videoId);
	void onEveryplayThumbnailReadyAtFilePath(String filePath);
	void onEveryplayThumbnailReadyAtTextureId(int textureId, int portraitMode);
	void onEveryplayAccountDidChange();
}
