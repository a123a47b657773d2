/*
 * An AlertDialog builder. The static show methods display a message with a single OK button.
 */
package com.cyrorel.page.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** SDK 的提示框 */
public class MyAlertDialog extends AlertDialog.Builder {

	public MyAlertDialog(Context context) {
		super(context);
	}

	public static void show(Context context, String message) {
		show(context, message, null);
	}

	public static void show(Context context, String message, DialogInterface.OnClickListener listener) {
		// With a null listener, the OK button only closes the dialog.
		new MyAlertDialog(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}
}
