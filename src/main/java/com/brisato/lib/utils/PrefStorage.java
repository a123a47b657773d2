/*
 * Wraps one private SharedPreferences file opened by name, so each instance reads and writes only
 * that file. Every put applies its own edit, which changes memory at once and writes to disk in
 * the background. The getters return -1 for absent numbers and null, or the given default, for
 * absent strings.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the SDK. Absent numbers read as -1, absent strings as null.
 */
public final class PrefStorage {
	private SharedPreferences prefs;

	public PrefStorage(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public final String getString(String key) {
		return prefs.getString(key, null);
	}

	public final String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public final String getStringOrDefault(String key, String def) {
		return getString(key, def);
	}

	public final String readString(String key) {
		return getString(key);
	}

	public final void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public final long getLong(String key) {
		// -1 also comes back for a stored -1, so a caller cannot tell that apart from a missing
		// key.
		return prefs.getLong(key, -1L);
	}

	public final void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public final int getInt(String key) {
		return prefs.getInt(key, -1);
	}

	public final void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * Empties the whole file, including keys other callers have written to it.
	 */
	public final void clearAll() {
		prefs.edit().clear().apply();
	}
}
