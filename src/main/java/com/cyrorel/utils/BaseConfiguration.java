/*
 * Base for typed settings stores: a subclass chooses the SharedPreferences, and the typed getters
 * and setters read and write through it, each put choosing commit or apply.
 */
package com.cyrorel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences 的读写；commit 为 true 时同步写入，否则异步 */
public abstract class BaseConfiguration {

	private final SharedPreferences sp;

	public BaseConfiguration(Context context) {
		// An abstract method is called from the constructor, so subclass fields are not yet set
		// when getSharedPreferences runs; it may rely only on the context.
		sp = getSharedPreferences(context);
	}

	protected abstract SharedPreferences getSharedPreferences(Context context);

	/**
	 * commit blocks until the write finishes and apply writes to disk later; both update memory at
	 * once, so a following get sees the new value either way.
	 */
	private void save(SharedPreferences.Editor editor, boolean commit) {
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	protected String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	protected void putString(String key, String value, boolean commit) {
		save(sp.edit().putString(key, value), commit);
	}

	protected int getInt(String key, int defValue) {
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return sp.getInt(key, defValue);
	}

	protected void putInt(String key, int value, boolean commit) {
		save(sp.edit().putInt(key, value), commit);
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	protected void putBoolean(String key, boolean value, boolean commit) {
		save(sp.edit().putBoolean(key, value), commit);
	}
}
