/*
 * Static shortcut that passes a message to MyAlertDialog.show.
 */
package com.cyrorel.utils;

import android.content.Context;

import com.cyrorel.page.view.MyAlertDialog;

public class AlertUtil {

	/** 简单提示框（如版本号） */
	public static void show(Context context, String message) {
		MyAlertDialog.show(context, message);
	}
}
