/*
 * Base class for InfoActivity pages: subclasses supply a title and lines, and show() builds a
 * vertical layout of white TextViews that replaces the Activity's content. The services come in
 * through the ActivityHook setters and must be set before show(). Both Android and controller keys
 * go through close(), which finishes the Activity for BACK, B or SELECT.
 */
package com.brisato.lib.pushview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.IControllerInternalService;
import com.brisato.lib.utils.BrisatoRecomdService;

import java.util.List;

/**
 * A page of InfoActivity built in code like ShowInfoView: a title and lines of text over the game;
 * BACK, B or SELECT closes it.
 */
abstract class TextPage implements ActivityHook {

	protected Activity activity;

	protected IControllerInternalService controllerService;

	protected BrisatoRecomdService recomdService;

	protected Handler mHandler = new Handler();

	TextPage(Activity act) {
		this.activity = act;
	}

	abstract String getTitle();

	/** the page's lines, from what the controller service knows */
	abstract List<String> getLines();

	private TextView text(String value, int size) {
		TextView view = new TextView(activity);
		view.setText(value);
		view.setTextSize(size);
		view.setTextColor(Color.WHITE);
		return view;
	}

	@Override
	public void setControllerService(ControllerService service) {
		// The cast only works for an IControllerInternalService; any other ControllerService
		// throws ClassCastException here. The pages need that type for getDevices.
		this.controllerService = (IControllerInternalService) service;
	}

	@Override
	public void setRecomdService(BrisatoRecomdService service) {
		this.recomdService = service;
	}

	@Override
	public void show() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The colour is ARGB: alpha 0xAF (175 of 255, about 69% opaque) over black.
		layout.setBackgroundColor(Color.parseColor("#AF000000"));
		// Converts 45 dp to pixels: density 2.0 gives 90 px, and density 1.5 gives 67.5, cut to 67
		// by the cast.
		int padding = (int) (45 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(text(getTitle(), 24));
		for (String line : getLines()) {
			layout.addView(text(line, 16));
		}
		// Every call builds new views and reads getLines again, then replaces the Activity's whole
		// content view.
		activity.setContentView(layout);
	}

	private boolean close(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B
				|| keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
			activity.finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		// Android key events close the page on any action, so the release of BACK also finishes
		// the Activity.
		return close(event.getKeyCode());
	}

	@Override
	public boolean onControllerKeyEvent(ControllerKeyEvent event) {
		// Controller keys close the page only on ACTION_DOWN; the matching release returns false
		// and is not taken.
		return event.getAction() == KeyEvent.ACTION_DOWN && close(event.getKeyCode());
	}

	@Override
	public boolean isInterceptingBack() {
		// Every page built on this class claims the back key.
		return true;
	}

	@Override
	public void release() {
		// The null token clears every pending callback and message posted to this page's Handler.
		mHandler.removeCallbacksAndMessages(null);
	}
}
