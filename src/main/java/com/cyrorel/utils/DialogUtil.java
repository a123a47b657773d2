/*
 * Builds a dialog with no title whose only content is a spinning ProgressBar.
 */
package com.cyrorel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogUtil {

	/** 加载中的转圈对话框，可取消 */
	public static Dialog createLoadDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		// Cancelable, so the back key dismisses it; a caller only learns of that through a cancel
		// listener it sets itself.
		dialog.setCancelable(true);
		return dialog;
	}
}
