/*
 * Runs a per-second countdown on a button through a main-thread Handler. start saves the label,
 * disables the button and runs tick, which reschedules itself until seconds reaches 0.
 */
package com.cyrorel.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/** 按钮倒计时：倒计时期间按钮不可用并显示剩余秒数，结束后恢复原文字 */
public class ButtonCountDown {

	private final Button button;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CharSequence text;
	private int seconds;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (seconds > 0) {
				// Example: start(3) shows 3s, 2s and 1s a second apart, then restores the label
				// and re-enables the button one second after that.
				button.setText(seconds + "s");
				seconds--;
				handler.postDelayed(this, 1000);
			} else {
				button.setText(text);
				button.setEnabled(true);
			}
		}
	};

	public ButtonCountDown(Button button) {
		this.button = button;
	}

	/**
	 * Must be called on the main thread, because the first tick updates the button directly;
	 * start(0) restores the label at once.
	 */
	public void start(int seconds) {
		text = button.getText();
		this.seconds = seconds;
		button.setEnabled(false);
		tick.run();
	}
}
