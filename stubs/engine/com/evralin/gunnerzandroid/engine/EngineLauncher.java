/*
 * The start: stand-in for the game engine that hosts the Java layer. It launches UE3JavaApp under
 * Robolectric (EngineSession) and runs the engine's calls typed on standard input.
 * Argument AMAZON starts the Amazon build.
 */
package com.evralin.gunnerzandroid.engine;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class EngineLauncher
{
	public static void main(String[] args)
	{
		// The JVM settings the tests get from surefire: fixed hosts reach the replacements here.
		System.setProperty("jdk.net.hosts.file", "stubs/hosts");
		System.setProperty("javax.net.ssl.trustStore", "stubs/replacements.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "replacements");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Robolectric loads EngineSession again in its sandbox: the build reaches it as a property.
		System.setProperty("engine.packaging", args.length > 0 ? args[0] : "");
		Result result = new JUnitCore().run(EngineSession.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
