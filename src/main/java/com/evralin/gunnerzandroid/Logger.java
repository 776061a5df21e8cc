/*
 * Writes Java-layer messages to the Android log under one shared tag, as info lines or as errors
 * with a stack trace.
 */
package com.evralin.gunnerzandroid;

import android.util.Log;

/**
 * Log output of the Java layer.
 */
public class Logger
{
	private static final String TAG = "UE3";

	public static void LogOut(String Message)
	{
		Log.i(TAG, Message);
	}

	public static void ReportException(String Message, Exception e)
	{
		Log.e(TAG, Message, e);
	}
}
