package com.evralin.gunnerzandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralin.gunnerzandroid.engine.EngineSession;
import com.evralin.gunnerzandroid.engine.HttpsReplacement;
import com.evralin.gunnerzandroid.engine.NtpReplacement;
import com.evralin.gunnerzandroid.engine.ShadowUE3JavaApp;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as the engine does and collects the native callbacks. */
public abstract class AppTestBase
{
	ActivityController<UE3JavaApp> controller;
	UE3JavaApp app;
	/** The callbacks made while the game started. */
	List<String> started;

	@Before
	public void startGame() throws Exception
	{
		NtpReplacement.start();
		HttpsReplacement.start();
		EngineSession.grantPermissions();
		ShadowUE3JavaApp.CALLS.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(UE3JavaApp.class);
		configure(controller.get());
		app = controller.setup().get();
		started = calls();
	}

	void configure(UE3JavaApp App)
	{
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The callbacks made since the last call, after the posted work ran. */
	static List<String> calls()
	{
		idle();
		List<String> Calls = new ArrayList<String>(ShadowUE3JavaApp.CALLS);
		ShadowUE3JavaApp.CALLS.clear();
		return Calls;
	}

	/** The next Count callbacks, waiting for background threads to make them. */
	static List<String> awaitCalls(int Count) throws InterruptedException
	{
		for (int i = 0; i < 500 && ShadowUE3JavaApp.CALLS.size() < Count; i++)
		{
			idle();
			Thread.sleep(20);
		}
		return calls();
	}

	static void assertCalls(List<String> Expected)
	{
		assertEquals(Expected, calls());
	}
}
