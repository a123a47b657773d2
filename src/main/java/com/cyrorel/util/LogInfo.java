/*
 * Thin wrapper that passes debug messages to android.util.Log with the given tag.
 */
package com.cyrorel.util;

import android.util.Log;

public class LogInfo {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
