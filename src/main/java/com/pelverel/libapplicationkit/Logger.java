/*
 * A static logging front end that gates each call on one shared, process-wide minimum level,
 * compared against the android.util.Log priority constants.
 */
package com.pelverel.libapplicationkit;

import android.util.Log;

public class Logger {

	public static final int ENABLE  = 1;
	public static final int DISABLE = 0;

	public static int isEnable = ENABLE;
	/**
	 * The default of 2 equals Log.VERBOSE, so every method passes. Raising it to 6 (Log.ERROR)
	 * lets only e and a through.
	 */
	public static int logLevel = 2;

	public static void disable() {
		Logger.isEnable = DISABLE;
	}

	public static void enable() {
		Logger.isEnable = ENABLE;
	}

	public static void setLogLevel(int logLevel) {
		Logger.logLevel = logLevel;
	}

	public static void v(String TAG, String msg) {
		if (logLevel <= Log.VERBOSE)
			Log.v(TAG, msg);
	}

	public static void d(String TAG, String msg) {
		if (logLevel <= Log.DEBUG)
			Log.v(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if (logLevel <= Log.INFO)
			Log.v(TAG, msg);
	}

	public static void w(String TAG, String msg) {
		if (logLevel <= Log.WARN)
			Log.v(TAG, msg);
	}

	public static void e(String TAG, String msg) {
		if (logLevel <= Log.ERROR)
			Log.v(TAG, msg);
	}

	public static void a(String TAG, String msg) {
		if (logLevel <= Log.ASSERT)
			Log.v(TAG, msg);
	}

}
