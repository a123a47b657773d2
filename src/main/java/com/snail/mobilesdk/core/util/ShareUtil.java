package com.snail.mobilesdk.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.snail.mobilesdk.core.MobileSDK;

/**
 * Every method opens the default preferences of MobileSDK.getContext(), so that context must be
 * set before any call. All value types share one key space: a tag saved as an int and read back as
 * a String throws ClassCastException.
 */
public class ShareUtil {
	/**
	 * 存储数据
	 * 
	 * @param tag 标识
	 * @param value    存储的值
	 */
	public static void save(String tag, boolean value) {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		edit.putBoolean(tag, value);
		// commit() writes to disk on the calling thread and blocks until the write ends. Its
		// success flag is not returned to the caller.
		edit.commit();
	}

	/**
	 * 存储数据
	 * 
	 * @param tag 标识
	 * @param value    存储的值
	 */
	public static void save(String tag, float value) {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		edit.putFloat(tag, value);
		edit.commit();
	}
	
	/**
	 * 存储数据
	 * 
	 * @param tag 标识
	 * @param value    存储的值
	 */
	public static void save(String tag, int value) {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		edit.putInt(tag, value);
		edit.commit();
	}

	/**
	 * 存储数据
	 * 
	 * @param tag 标识
	 * @param value    存储的值
	 */
	public static void save(String tag, long value) {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		edit.putLong(tag, value);
		edit.commit();
	}

	/**
	 * 存储数据
	 * 
	 * @param tag 标识
	 * @param value    存储的值
	 */
	public static void save(String tag, String value) {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		// A null value removes the tag instead of storing it, the same as clear(tag).
		edit.putString(tag, value);
		edit.commit();
	}

	/**
	 * 读取数据
	 * 
	 * @param tag     标识
	 * @param defValue 默认返回值
	 * @return 返回 defValue 如果 tag 不存在
	 */
	public static boolean read(String tag, boolean defValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext());
		// defValue is returned only when the tag is absent. A tag stored under another type throws
		// rather than falling back.
		return prefs.getBoolean(tag, defValue);
	}

	/**
	 * 读取数据
	 * 
	 * @param tag     标识
	 * @param defValue 默认返回值
	 * @return 返回 defValue 如果 tag 不存在
	 */
	public static float read(String tag, float defValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext());
		return prefs.getFloat(tag, defValue);
	}
	
	/**
	 * 读取数据
	 * 
	 * @param tag     标识
	 * @param defValue 默认返回值
	 * @return 返回 defValue 如果 tag 不存在
	 */
	public static int read(String tag, int defValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext());
		return prefs.getInt(tag, defValue);
	}

	/**
	 * 读取数据
	 * 
	 * @param tag     标识
	 * @param defValue 默认返回值
	 * @return 返回 defValue 如果 tag 不存在
	 */
	public static long read(String tag, long defValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext());
		return prefs.getLong(tag, defValue);
	}

	/**
	 * 读取数据
	 * 
	 * @param tag     标识
	 * @param defValue 默认返回值
	 * @return 返回 defValue 如果 tag 不存在
	 */
	public static String read(String tag, String defValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext());
		// With a null defValue, a missing tag reads as null.
		return prefs.getString(tag, defValue);
	}
	
	/**
	 * 判断是否存在
	 */
	public static boolean contains(String tag) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext());
		return prefs.contains(tag);
	}
	
	/**
	 * clear single tag
	 */
	public static void clear(String tag) {
		SharedPreferences.Editor edit = PreferenceManager
        .getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		edit.remove(tag);
		edit.commit();
	}
	
	/**
	 * clear all data
	 */
	public static void clearAll() {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(MobileSDK.getContext()).edit();
		// This wipes every key in the app's default preferences, not only keys written through
		// this class.
		edit.clear();
		edit.commit();
	}
}
