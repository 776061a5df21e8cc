/*
 * Covers scheduled local notifications and push notifications. Scheduling sets a wall-clock
 * wake-up alarm; firing it posts a notification whose tap opens the game with the scheduled
 * key-value parameters. Push registration obtains a token, reports it to the engine and sends it
 * to a registration URL, here a local HTTP server; incoming pushes reach the engine while the game
 * is in the foreground and otherwise become notifications. When the device reports the amazon
 * manufacturer, registration goes through ADM instead and completes once the started services run.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evralin.gunnerzandroid.engine.EngineSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Local notifications and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaNotificationsTest extends AppTestBase
{
	Intent launchIntent(Notification notification)
	{
		// The intent a tap on the notification launches, read back from its PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void scheduledNotificationsAlarmNotifyAndCancel() throws Exception
	{
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long now = System.currentTimeMillis();
		UE3JavaAppNotifications.ScheduleNotification(app, 0, "Energy full", "Come back", new String[] { "level", "3" }, 60);
		Thread.sleep(2);
		// Both calls pass id 0, yet two alarms are kept.
		UE3JavaAppNotifications.ScheduleNotification(app, 0, "Second", "Two", new String[0], 120);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
		// The delay is in seconds: 60 puts the trigger 60000 ms after now, checked within a
		// second.
		assertTrue(Math.abs(first.getTriggerAtMs() - now - 60000) < 1000);

		// Sending the alarm's PendingIntent is what the system does when the alarm fires.
		first.operation.send();
		idle();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		Bundle launch = launchIntent(shown).getBundleExtra("NotificationLaunch");
		assertEquals(UE3JavaApp.class.getName(), launchIntent(shown).getComponent().getClassName());
		// The key-value array given at scheduling comes back in the launch extras under
		// KeysAndParams.
		assertArrayEquals(new String[] { "level", "3" }, launch.getStringArray("KeysAndParams"));

		UE3JavaAppNotifications.AppNotification.CancelAllNotifications();
		// Cancelling removes all pending alarms.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		UE3JavaAppNotifications.onReceive(app, new Intent("other.ACTION"));
		// A broadcast with another action posts nothing, so the one notification already shown
		// stays the only one.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void pushRegistersWithTheServerAndDeliversMessages() throws Exception
	{
		final List<String> registered = new ArrayList<String>();
		// Port 0 lets the system pick a free port; the handler records each query string and
		// answers 200 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			registered.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/register?token=";
		try
		{
			UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("1234", url);
			String token = UE3JavaRemoteNotifications.GetPushNotificationsToken();
			assertTrue(token, token.startsWith("APA91b"));
			// Success and the token are reported to the engine once registration finishes.
			assertCalls(asList("NativeCallback_RemoteNotificationsRegistrationDone(true, \"" + token + "\")"));
			// The server received exactly one registration, with the token in its query.
			assertEquals(asList("token=" + token), registered);
			UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("1234", url);
			// Registering again with the same sender makes no new callback.
			assertCalls(asList());

			// foreground sets whether the game counts as running, which decides between an engine
			// callback and a notification.
			EngineSession.foreground(app, true);
			EngineSession.push(app, asList("Message=hello", "level=3"));
			assertCalls(asList("NativeCallback_RemoteNotificationReceived(\"hello\", [\"Message\", \"level\"], [\"hello\", \"3\"])"));
			EngineSession.foreground(app, false);
			EngineSession.push(app, asList("Title=Hi", "Message=away"));
			EngineSession.push(app, asList("message_type=deleted_messages"));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			EngineSession.push(app, asList("Title=Hi", "Message=newer"));
			// No background push, nor the deleted-messages notice, calls the engine.
			assertCalls(asList());
			for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			{
				// Each posted notification's text matches the Message in its launch extras.
				assertEquals(shown.extras.getString(Notification.EXTRA_TEXT), launchIntent(shown).getBundleExtra("PushNotificationLaunch").getString("Message"));
			}

			ShadowBuild.setManufacturer("amazon");
			// With the amazon manufacturer an empty sender is accepted, and registration goes
			// through ADM, finishing when the started services run.
			UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("", url);
			idle();
			EngineSession.runStartedServices();
			String admToken = UE3JavaRemoteNotifications.GetPushNotificationsToken();
			assertTrue(admToken, admToken.startsWith("amzn1.adm-registration"));
			assertCalls(asList("NativeCallback_RemoteNotificationsRegistrationDone(true, \"" + admToken + "\")"));
			// The ADM token reaches the same server as the second registration.
			assertEquals("token=" + admToken, registered.get(1));
			EngineSession.foreground(app, true);
			EngineSession.push(app, asList("Message=amazon"));
			EngineSession.runStartedServices();
			assertCalls(asList("NativeCallback_RemoteNotificationReceived(\"amazon\", [\"Message\"], [\"amazon\"])"));
		}
		finally
		{
			// The server is stopped even when an assertion fails.
			server.stop(0);
		}
	}
}
