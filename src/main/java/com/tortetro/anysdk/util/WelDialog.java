/*
 * Shows a fullscreen, translucent, title-less dialog whose only content is the drawable named
 * "default_landscape". A Timer closes it after three seconds.
 */
package com.tortetro.anysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class WelDialog extends Dialog {
	@SuppressWarnings("deprecation")
	public static void ShowWelDialog(final Activity activity) {

		final ImageView img = new ImageView(activity);
		Resources res = activity.getResources();
		// getIdentifier returns 0 when the package has no drawable by that name.
		int id = res.getIdentifier("default_landscape", "drawable",
				activity.getPackageName());
		img.setBackgroundResource(id);

		final WelDialog dialog = new WelDialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(img);
		dialog.show();

		// The task is scheduled with a 3000 ms delay and a 2000 ms period. Its first run cancels
		// the timer, so the dialog is dismissed exactly once.
		final Timer tTimer = new Timer();
		tTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				dialog.dismiss();
				tTimer.cancel();
			}
		}, 3000, 2000);
	}

	/**
	 * Both constructors cast the context to Activity to set the owner, so they need an Activity.
	 */
	public WelDialog(Context context) {
		super(context);
		this.setOwnerActivity((Activity) context);
	}

	public WelDialog(Context context, int theme) {
		super(context, theme);
		this.setOwnerActivity((Activity) context);
	}
}
