/*
 * Looks up resource ids by name and type in the app's own package, through the context held by
 * MyEngine.
 */
package com.cyrorel.utils;

import android.content.Context;

import com.cyrorel.os.MyEngine;

/** 按名称查找应用的资源；字符串不存在时抛出 Resources.NotFoundException */
public class ResUtil {

	private static int getId(String name, String type) {
		Context context = MyEngine.getEngine().getContext();
		// getIdentifier returns 0 when nothing matches, e.g. a misspelled layout name, and the
		// typed helpers pass that 0 straight back.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public static int getViewId(String name) {
		return getId(name, "id");
	}

	public static int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public static int getStringId(String name) {
		return getId(name, "string");
	}

	public static String getString(String name) {
		// A missing name gives id 0, and getString(0) throws Resources.NotFoundException instead
		// of returning null.
		return MyEngine.getEngine().getContext().getResources().getString(getStringId(name));
	}
}
