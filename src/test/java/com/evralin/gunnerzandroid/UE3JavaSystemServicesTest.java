/*
 * Exercises the services the engine calls for HTTP, NTP time, performance settings, string
 * encryption, and SMS and e-mail. Each test checks either the native callbacks recorded by
 * AppTestBase or the intents the app started. Some tests change static state of these components,
 * such as the HTTP handler's shutdown flag and UE3JavaApp.MaxPerformanceLevel, and set it back
 * themselves.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.SntpClient;
import android.preference.ListPreference;
import android.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** HTTP, NTP, settings, crypto, SMS and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaSystemServicesTest extends AppTestBase
{
	@Test
	public void httpRequestsRunOneAtATimeInOrder() throws Exception
	{
		// OnDestroy further down sets this static flag. Clearing it by reflection before the test
		// and again in finally keeps requests running in this test and in later ones.
		Field shutdown = UE3JavaHttpRequestHandler.class.getDeclaredField("bAppShutdown");
		shutdown.setAccessible(true);
		shutdown.set(null, false);
		final List<String> received = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back into the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
			byte[] body = exchange.getRequestMethod().equals("HEAD") ? new byte[0] : ("echo " + exchange.getRequestURI()).getBytes();
			exchange.getResponseHeaders().add("X-Test", "yes");
			// A HEAD reply has no body, so -1 tells the server to send none. Other replies echo
			// the request's path, still percent-encoded.
			exchange.sendResponseHeaders(201, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a%20b";
			UE3JavaHttpRequestHandler http = UE3JavaHttpRequestHandler.Instance;
			String[] none = new String[0];
			assertTrue(http.ProcessRequest(url, "POST", "score=1", new String[] { "X-Game" }, new String[] { "gunnerz" }, 1));
			// Nothing listens on port 1, so the request is accepted but its callback reports
			// status 0, one empty header and an empty body.
			assertTrue(http.ProcessRequest("http://127.0.0.1:1/", "GET", "", none, none, 2));
			assertTrue(http.ProcessRequest(url, "PUT", "name=ann", none, none, 3));
			// FETCH is rejected at once. It reaches neither the server nor the callbacks, which is
			// why five calls give three received requests and four callbacks.
			assertFalse(http.ProcessRequest(url, "FETCH", "", none, none, 4));
			assertTrue(http.ProcessRequest(url, "DELETE", "", none, none, 5));
			List<String> calls = calls();
			// The server saw the requests in the order they were submitted, which is how the
			// queue's one-at-a-time order is checked.
			assertEquals(asList("POST score=1", "PUT name=ann", "DELETE "), received);
			assertEquals(4, calls.size());
			// The JDK server sends the header name as X-test, with only its first letter upper
			// case.
			assertTrue(calls.get(0), calls.get(0).matches("NativeCallback_ProcessHttpResponse\\(201, \\[.*\"X-test\".*], \\[.*\"yes\".*], \"echo /a%20b\", 1\\)"));
			assertEquals("NativeCallback_ProcessHttpResponse(0, [\"\"], [\"\"], \"\", 2)", calls.get(1));
			assertTrue(calls.get(3), calls.get(3).endsWith("\"echo /a%20b\", 5)"));

			// After OnDestroy, a request yields no callback at all.
			http.OnDestroy();
			http.ProcessRequest(url, "GET", "", none, none, 6);
			assertCalls(asList());
		}
		finally
		{
			server.stop(0);
			shutdown.set(null, false);
		}
	}

	@Test
	public void ntpClockIsQueriedAtStartAndEverySixteenSeconds() throws Exception
	{
		String time = "NativeCallback_SetNtpTimeAsString\\(\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " \\d\\d:\\d\\d:\\d\\d\"\\)";
		// started holds the callbacks from game start. Exactly one NTP time was set then, with
		// today's date.
		assertEquals(1, started.size());
		assertTrue(started.get(0), started.get(0).matches(time));
		// Sixteen seconds of main-looper time run the scheduled re-query once.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		List<String> calls = calls();
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).matches(time));
		// Uptime is elapsedRealtime in whole seconds.
		assertEquals(UE3JavaNtp.Instance.GetUptimeInSeconds(), android.os.SystemClock.elapsedRealtime() / 1000);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The regex strips everything up to the opening quote and the closing quote and
		// parenthesis, leaving the yyyy-MM-dd HH:mm:ss text.
		Date queried = format.parse(calls.get(0).replaceAll(".*\\(\"|\"\\)", ""));
		assertTrue(queried.toString(), Math.abs(queried.getTime() - System.currentTimeMillis()) < 5000);
		// Advancing the device clock by 10 s moves the reported NTP time by exactly 10000 ms, with
		// no new query.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		assertEquals(queried.getTime() + 10000, format.parse(UE3JavaNtp.Instance.GetNtpTimeAsString()).getTime());
	}

	/**
	 * Makes every SNTP request fail, so a game started under this shadow records no time callback.
	 */
	@Implements(SntpClient.class)
	public static class ShadowOfflineSntpClient
	{
		@Implementation
		public boolean requestTime(String host, int timeout)
		{
			return false;
		}
	}

	@Test
	@Config(shadows = ShadowOfflineSntpClient.class)
	public void failedNtpQuerySetsNoClock()
	{
		assertEquals(asList(), started);
	}

	@Test
	public void settingsScreenWarnsSavesAndReports()
	{
		// A maximum of 3 gives four choices, 0 to 3. The value is set back to 2 at the end of the
		// test.
		UE3JavaApp.MaxPerformanceLevel = 3;
		app.ShowPreferences();
		UE3JavaPreferences screen = Robolectric.buildActivity(UE3JavaPreferences.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListPreference level = (ListPreference) screen.findPreference("PerformancePref_Key");
		assertEquals(4, level.getEntryValues().length);
		assertEquals("0", level.getValue());
		// The resolution setting is absent while the level is 0.
		assertEquals(null, screen.findPreference("ResolutionPref_Key"));

		// The test calls the change listener and then setValue, as the settings screen does when
		// the listener accepts. Choosing 3 shows a warning, and its negative button puts the level
		// back to 0.
		level.getOnPreferenceChangeListener().onPreferenceChange(level, "3");
		level.setValue("3");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("0", level.getValue());
		level.getOnPreferenceChangeListener().onPreferenceChange(level, "2");
		level.setValue("2");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button keeps level 2, and the resolution setting now appears, so 0.75 can
		// be picked.
		idle();
		((ListPreference) screen.findPreference("ResolutionPref_Key")).setValue("0.75");
		screen.onBackPressed();
		// Leaving the screen sends one update with both values.
		assertCalls(asList("NativeCallback_UpdatePerformanceSettings(2, 0.75)"));

		// A fresh screen reads the saved level 2.
		screen = Robolectric.buildActivity(UE3JavaPreferences.class).setup().get();
		level = (ListPreference) screen.findPreference("PerformancePref_Key");
		assertEquals("2", level.getValue());
		level.getOnPreferenceChangeListener().onPreferenceChange(level, "1");
		level.setValue("1");
		// At level 1 the resolution setting is hidden again, and the update reports a resolution
		// of 1.0.
		assertEquals(null, screen.findPreference("ResolutionPref_Key"));
		screen.onBackPressed();
		assertCalls(asList("NativeCallback_UpdatePerformanceSettings(1, 1.0)"));
		UE3JavaApp.MaxPerformanceLevel = 2;
	}

	@Test
	public void cryptoRoundTripsAndRejectsWrongKeys() throws Exception
	{
		String secret = UE3JavaCrypto.encrypt("hello world", "0123456789abcdef");
		// The 11-character text comes out as 16 bytes once the Base64 is decoded.
		assertEquals(16, java.util.Base64.getDecoder().decode(secret).length);
		assertEquals("hello world", UE3JavaCrypto.decrypt(secret, "0123456789abcdef"));
		// Both a different 16-character key and a 10-character key must throw on decrypt.
		for (String key : new String[] { "fedcba9876543210", "0123456789" })
		{
			try
			{
				UE3JavaCrypto.decrypt(secret, key);
				fail(key);
			}
			catch (Exception expected)
			{
			}
		}
	}

	@Test
	public void smsAndEmailOpenTheirScreens()
	{
		UE3JavaInAppMessaging.InAppMessaging.ShowSmsUi("Beat my score");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("Beat my score", sms.getStringExtra("sms_body"));
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		UE3JavaInAppMessaging.InAppMessaging.ShowEmailUi("Subject", "Body");
		// The e-mail intent arrives wrapped in the started intent's EXTRA_INTENT, as
		// Intent.createChooser builds it.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
