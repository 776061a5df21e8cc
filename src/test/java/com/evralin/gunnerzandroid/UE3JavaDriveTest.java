/*
 * Checks the cloud-save calls of the Play Games wrapper. Before sign-in every call fails at once;
 * after sign-in, creating, listing, reading and writing files each answer later, so awaitCalls
 * polls until the callback arrives.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Cloud saves in the Drive app data folder. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaDriveTest extends AppTestBase
{
	@Test
	public void createListReadAndWriteFiles() throws Exception
	{
		UE3JavaGooglePlayServices gps = UE3JavaGooglePlayServices.PlayServicesSupport;
		gps.ListFiles();
		gps.ReadFile(3, "some-id");
		// Without sign-in, listing reports null arrays and a read reports null data, still echoing
		// the caller's index and id.
		assertCalls(asList("NativeCallback_GPSOnListFiles(null, null)", "NativeCallback_GPSOnReadFile(3, \"some-id\", null)"));

		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		gps.Initialize(true, false, true);
		gps.Login();
		// Login's single callback is awaited before any file work starts.
		assertEquals(1, awaitCalls(1).size());

		// 10 characters repeated 300 times give 3000, so one file is far larger than the others.
		String big = "0123456789".repeat(300);
		gps.CreateFile(0, "small.sav", "small".getBytes());
		// The regex pulls the new file id out of the create callback.
		String small = awaitCalls(1).get(0).replaceFirst("NativeCallback_GPSOnCreateFile\\(0, \"(\\w+)\"\\)", "$1");
		gps.CreateFile(1, "big.sav", big.getBytes());
		String large = awaitCalls(1).get(0).replaceFirst("NativeCallback_GPSOnCreateFile\\(1, \"(\\w+)\"\\)", "$1");
		gps.CreateFile(2, "third.sav", "third".getBytes());
		awaitCalls(1);
		gps.ListFiles();
		String list = awaitCalls(1).get(0);
		assertTrue(list, list.matches("NativeCallback_GPSOnListFiles\\(\\[\"\\w+\", \"\\w+\", \"\\w+\"], \\[\"[a-z]+.sav\", \"[a-z]+.sav\", \"[a-z]+.sav\"]\\)"));
		// The listing order is not fixed, but ids and names must appear in the same relative
		// order.
		assertTrue(list, list.indexOf(small) < list.indexOf(large) == list.indexOf("small.sav") < list.indexOf("big.sav"));

		gps.ReadFile(4, large);
		assertEquals(asList("NativeCallback_GPSOnReadFile(4, \"" + large + "\", \"" + big + "\")"), awaitCalls(1));
		gps.WriteFile(5, small, "changed".getBytes());
		assertEquals(asList("NativeCallback_GPSOnWriteFile(5, \"" + small + "\")"), awaitCalls(1));
		gps.ReadFile(6, small);
		assertEquals(asList("NativeCallback_GPSOnReadFile(6, \"" + small + "\", \"changed\")"), awaitCalls(1));

		gps.ReadFile(7, "unknown");
		gps.WriteFile(8, "unknown", "x".getBytes());
		List<String> failures = awaitCalls(2);
		// containsAll because the two failures may arrive in either order; a failed write reports
		// an empty id.
		assertTrue(failures.containsAll(asList("NativeCallback_GPSOnReadFile(7, \"unknown\", null)", "NativeCallback_GPSOnWriteFile(8, \"\")")));
	}
}
