/*
 * The engine stand-in's session (see EngineLauncher): starts UE3JavaApp, then reads one call a line
 * from standard input, runs it, lets the posted and background work finish and prints the return
 * value; callbacks are printed by ShadowUE3JavaApp. Lines:
 *   Class.Field Method args...   a method of a component's public static instance field
 *   Class Method args...         a static method (or one of the activity's own)
 *   start | stop | pause | resume | back | restart     the activity's lifecycle
 *   intent URI                   a new intent (the browser's callback)
 *   result REQUEST RESULT [k=v]  an activity result (RESULT: OK, CANCELED or a number)
 *   wait SECONDS                 time passes (delayed work and due alarms run)
 *   account NAME                 adds a Google account to the device
 *   push [key=value...]         a push message arrives (GCM, or ADM on an "amazon" device)
 *   manufacturer NAME            sets the device's maker (amazon: ADM instead of GCM)
 *   pick KEY VALUE               the user picks a value of a list setting on the shown screen
 *   button positive|negative     the user taps a button of the dialog shown
 * An activity of the app's own that the app starts is run as the shown screen (Back goes to it);
 * its result goes back to the game when it finishes.
 * Args: int, long, float, boolean, String; arrays comma-separated; byte[] as text; null;
 * "double quotes" hold spaces; a Context parameter gets the activity.
 */
package com.evralin.gunnerzandroid.engine;

import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.evralin.gunnerzandroid.UE3JavaApp;
import com.evralin.gunnerzandroid.UE3JavaBuildSettings;
import com.amazon.device.messaging.ADMMessageHandlerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EngineSession
{
	ActivityController<UE3JavaApp> Controller;
	long TimePassedMs = 0;
	Set<Object> Shown = new HashSet<Object>();
	ActivityController<? extends Activity> Screen;
	ShadowActivity.IntentForResult ScreenStart;

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.err;
		NtpReplacement.start();
		HttpsReplacement.start();
		launch();
		BufferedReader In = new BufferedReader(new InputStreamReader(System.in));
		for (String Line; (Line = In.readLine()) != null; )
		{
			if (Line.trim().length() == 0 || Line.trim().startsWith("#"))
			{
				continue;
			}
			System.out.println("> " + Line);
			try
			{
				Object Result = execute(tokens(Line));
				settle();
				if (Result != Void.TYPE)
				{
					System.out.println("=> " + ShadowUE3JavaApp.text(Result));
				}
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				settle();
				System.out.println("!! " + e.getCause());
			}
			catch (Exception e)
			{
				settle();
				System.out.println("!! " + e);
			}
		}
	}

	void launch() throws Exception
	{
		grantPermissions();
		Controller = Robolectric.buildActivity(UE3JavaApp.class);
		String Packaging = System.getProperty("engine.packaging", "");
		if (Packaging.length() > 0)
		{
			Controller.get().Packaging = UE3JavaBuildSettings.PackageType.valueOf(Packaging);
		}
		Controller.setup();
		foreground(Controller.get(), true);
		settle();
	}

	static List<String> tokens(String Line)
	{
		List<String> Tokens = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(Line);
		while (m.find())
		{
			Tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return Tokens;
	}

	Object execute(List<String> Tokens) throws Exception
	{
		UE3JavaApp App = Controller.get();
		String Word = Tokens.get(0);
		switch (Word)
		{
			case "start": Controller.start(); return Void.TYPE;
			case "stop": Controller.stop(); foreground(App, false); return Void.TYPE;
			case "pause": Controller.pause(); return Void.TYPE;
			case "resume": Controller.resume(); foreground(App, true); return Void.TYPE;
			case "back":
				Activity Shown = Screen != null ? Screen.get() : App;
				Shown.onBackPressed();
				System.out.println(Shown.getClass().getSimpleName() + " finishing: " + Shown.isFinishing());
				return Void.TYPE;
			case "push": push(App, Tokens.subList(1, Tokens.size())); return Void.TYPE;
			case "manufacturer": ShadowBuild.setManufacturer(Tokens.get(1)); return Void.TYPE;
			case "pick":
				ListPreference Setting = (ListPreference) ((PreferenceActivity) Screen.get()).findPreference(Tokens.get(1));
				if (Setting.getOnPreferenceChangeListener() == null || Setting.getOnPreferenceChangeListener().onPreferenceChange(Setting, Tokens.get(2)))
				{
					Setting.setValue(Tokens.get(2));
				}
				return Void.TYPE;
			case "button":
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Tokens.get(1).equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				return Void.TYPE;
			case "restart": Controller.pause().stop().destroy(); launch(); return Void.TYPE;
			case "intent": Controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Tokens.get(1)))); return Void.TYPE;
			case "result": deliverResult(App, Tokens); return Void.TYPE;
			case "wait": passTime(Long.parseLong(Tokens.get(1)) * 1000); return Void.TYPE;
			case "account":
				shadowOf(AccountManager.get(App)).addAccount(new Account(Tokens.get(1), "com.google"));
				return Void.TYPE;
		}
		String[] Target = Word.split("\\.", 2);
		Class<?> Type = Class.forName(UE3JavaApp.class.getPackage().getName() + "." + Target[0]);
		Object Instance = null;
		if (Target.length > 1)
		{
			Field InstanceField = Type.getField(Target[1]);
			Instance = InstanceField.get(null);
			Type = InstanceField.getType();
		}
		List<String> Args = Tokens.subList(2, Tokens.size());
		for (Method method : Type.getMethods())
		{
			if (method.getName().equals(Tokens.get(1)) && method.getParameterCount() == Args.size())
			{
				boolean Static = Modifier.isStatic(method.getModifiers());
				Object Target2 = Static ? null : (Instance != null ? Instance : (Type.isInstance(App) ? App : null));
				if (!Static && Target2 == null)
				{
					continue;
				}
				Object[] Values = new Object[Args.size()];
				for (int i = 0; i < Values.length; i++)
				{
					Values[i] = convert(Args.get(i), method.getParameterTypes()[i], App);
				}
				Object Result = method.invoke(Target2, Values);
				return method.getReturnType() == void.class ? Void.TYPE : Result;
			}
		}
		throw new NoSuchMethodException(Type.getSimpleName() + "." + Tokens.get(1) + " with " + Args.size() + " argument(s)");
	}

	static Object convert(String Text, Class<?> Type, Context App)
	{
		if (Type.isAssignableFrom(UE3JavaApp.class))
		{
			return App;
		}
		if (Text.equals("null"))
		{
			return null;
		}
		if (Type == byte[].class)
		{
			return Text.getBytes();
		}
		if (Type.isArray())
		{
			String[] Items = Text.length() == 0 ? new String[0] : Text.split(",", -1);
			Object Array = java.lang.reflect.Array.newInstance(Type.getComponentType(), Items.length);
			for (int i = 0; i < Items.length; i++)
			{
				java.lang.reflect.Array.set(Array, i, convert(Items[i], Type.getComponentType(), App));
			}
			return Array;
		}
		if (Type == int.class) return Integer.parseInt(Text);
		if (Type == long.class) return Long.parseLong(Text);
		if (Type == float.class) return Float.parseFloat(Text);
		if (Type == boolean.class) return Boolean.parseBoolean(Text);
		return Text;
	}

	void deliverResult(UE3JavaApp App, List<String> Tokens) throws Exception
	{
		String Code = Tokens.get(2);
		int ResultCode = Code.equals("OK") ? Activity.RESULT_OK : Code.equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(Code);
		Intent Data = new Intent();
		for (String Extra : Tokens.subList(3, Tokens.size()))
		{
			String[] KeyValue = Extra.split("=", 2);
			Data.putExtra(KeyValue[0], KeyValue[1]);
		}
		Method OnActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		OnActivityResult.setAccessible(true);
		OnActivityResult.invoke(App, Integer.parseInt(Tokens.get(1)), ResultCode, Data);
	}

	/** The device grants the permissions the manifest asks for when the app is installed. */
	public static void grantPermissions() throws Exception
	{
		android.app.Application App = RuntimeEnvironment.getApplication();
		shadowOf(App).grantPermissions(App.getPackageManager().getPackageInfo(App.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** The push service delivers a message to the app, as the broadcast or service it declared for it. */
	public static void push(Context App, List<String> Extras)
	{
		boolean Amazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		Intent Message = new Intent(Amazon ? ADMMessageHandlerBase.RECEIVE : "com.google.android.c2dm.intent.RECEIVE").setPackage(App.getPackageName());
		for (String Extra : Extras)
		{
			String[] KeyValue = Extra.split("=", 2);
			Message.putExtra(KeyValue[0], KeyValue[1]);
		}
		if (Amazon)
		{
			App.startService(Message.setClassName(App, "com.evralin.gunnerzandroid.UE3JavaADMMessageHandler"));
		}
		else
		{
			App.sendOrderedBroadcast(Message, null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The device's browser opens an https page (the user consents to what it asks); a redirect to a URI
	 * that the manifest routes to the game comes back to it as a new intent.
	 */
	public static void browse(ActivityController<UE3JavaApp> Game, Intent View)
	{
		try
		{
			java.net.HttpURLConnection Page = (java.net.HttpURLConnection) new java.net.URL(View.getDataString()).openConnection();
			Page.setInstanceFollowRedirects(false);
			String Location = Page.getHeaderField("Location");
			System.out.println("browser: " + View.getDataString() + " -> " + Page.getResponseCode() + " " + Location);
			Intent Back = Location == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(Location));
			if (Back != null && Game.get().getPackageManager().queryIntentActivities(Back.setPackage(Game.get().getPackageName()), 0).size() > 0)
			{
				Game.newIntent(Back);
			}
		}
		catch (Exception e)
		{
			System.out.println("!! browser: " + e);
		}
	}

	/** Runs the services the app started (the ADM message handler), as the device would. */
	public static void runStartedServices()
	{
		for (Intent Started; (Started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
		{
			try
			{
				android.app.Service service = Robolectric.buildService(Class.forName(Started.getComponent().getClassName()).asSubclass(android.app.Service.class), Started).create().get();
				Method OnHandleIntent = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				OnHandleIntent.setAccessible(true);
				OnHandleIntent.invoke(service, Started);
			}
			catch (Exception e)
			{
				System.out.println("!! service " + Started + ": " + e);
			}
		}
	}

	/** The device's task list: the game is on top while it is in the foreground. */
	public static void foreground(Activity App, boolean Foreground)
	{
		ActivityManager.RunningTaskInfo Task = new ActivityManager.RunningTaskInfo();
		Task.topActivity = App.getComponentName();
		shadowOf((ActivityManager) App.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Foreground ? asList(Task) : new ArrayList<ActivityManager.RunningTaskInfo>());
	}

	/** Time passes: delayed work runs, and alarms that fall due are delivered. */
	void passTime(long Ms)
	{
		ShadowLooper.idleMainLooper(Ms, java.util.concurrent.TimeUnit.MILLISECONDS);
		TimePassedMs += Ms;
		AlarmManager Alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm Alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadowOf(Alarms).getScheduledAlarms()))
		{
			long Now = (Alarm.getType() == AlarmManager.RTC_WAKEUP || Alarm.getType() == AlarmManager.RTC) ? System.currentTimeMillis() + TimePassedMs : android.os.SystemClock.elapsedRealtime();
			if (Alarm.getTriggerAtMs() <= Now && Alarm.operation != null)
			{
				Alarms.cancel(Alarm.operation);
				try
				{
					Alarm.operation.send();
				}
				catch (Exception e)
				{
					System.out.println("!! alarm: " + e);
				}
			}
		}
	}

	/** Runs the posted work and waits for background work, until all is quiet. */
	void settle()
	{
		long Deadline = System.currentTimeMillis() + 30000;
		for (int Quiet = 0; Quiet < 3 && System.currentTimeMillis() < Deadline; )
		{
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			boolean Busy = !shadowOf(Looper.getMainLooper()).isIdle();
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				String Name = thread.getName();
				Busy |= thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE && (Name.startsWith("Thread-") || Name.startsWith("AsyncTask") || Name.startsWith("pool-"));
			}
			Quiet = Busy ? 0 : Quiet + 1;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
		report();
	}

	/** Prints what the app showed or started on the device since the last line. */
	void report()
	{
		UE3JavaApp App = Controller.get();
		NotificationManager Notifications = (NotificationManager) App.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(Notifications).getAllNotifications())
		{
			if (Shown.add(notification))
			{
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> " + shadowOf(notification.contentIntent).getSavedIntent().getExtras());
			}
		}
		if (Screen != null && Screen.get().isFinishing())
		{
			Activity Done = Screen.get();
			Screen.pause().stop().destroy();
			Screen = null;
			if (ScreenStart.requestCode >= 0)
			{
				shadowOf(App).receiveResult(ScreenStart.intent, shadowOf(Done).getResultCode(), shadowOf(Done).getResultIntent());
				settle();
			}
		}
		for (ShadowActivity.IntentForResult Started; (Started = shadowOf(App).getNextStartedActivityForResult()) != null; )
		{
			shadowOf(App).getNextStartedActivity();
			ComponentName Component = Started.intent.getComponent();
			if (Component != null && Component.getPackageName().equals(App.getPackageName()) && Screen == null)
			{
				try
				{
					ScreenStart = Started;
					Screen = Robolectric.buildActivity(Class.forName(Component.getClassName()).asSubclass(Activity.class), Started.intent);
					if (Started.requestCode >= 0)
					{
						shadowOf(Screen.get()).setCallingActivity(App.getComponentName());
					}
					Screen.setup();
					System.out.println("screen: " + Component.getClassName());
					settle();
					continue;
				}
				catch (ClassNotFoundException e)
				{
					Screen = null;
				}
			}
			if (Intent.ACTION_VIEW.equals(Started.intent.getAction()) && Started.intent.getData() != null && "https".equals(Started.intent.getData().getScheme()))
			{
				browse(Controller, Started.intent);
				settle();
				continue;
			}
			System.out.println("started: " + Started.intent + " " + Started.intent.getExtras() + (Started.requestCode >= 0 ? " for result " + Started.requestCode : ""));
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && Shown.add(dialog))
		{
			System.out.println("dialog: " + (dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog).getMessage() : dialog));
		}
	}
}
