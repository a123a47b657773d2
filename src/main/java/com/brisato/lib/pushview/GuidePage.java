package com.brisato.lib.pushview;

import android.app.Activity;
import android.view.KeyEvent;

import com.brisato.lib.DeviceInfo;
import com.brisato.lib.controller.ControllerDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The game guide: the keys of each connected pad (from the keymap when it knows the model) and what the SDK does
 * with them. Started with "gone", it closes by itself after a while.
 */
public class GuidePage extends TextPage {
	private static final long GONE_DELAY = 5000;

	public GuidePage(Activity act) {
		super(act);
	}

	@Override
	String getTitle() {
		// This page shows the title, then one line per pad from getLines().
		return "Controller guide";
	}

	@Override
	List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		for (ControllerDevice device : controllerService.getDevices()) {
			StringBuilder keys = new StringBuilder();
			DeviceInfo info = device.getDeviceInfo();
			// The lookup by name is repeated here because a keymap loaded after the pad connected
			// may know the model now.
			if (info == null && recomdService != null) {
				info = recomdService.getControllerInfo(device.getDeviceName());
			}
			int[] codes = info != null ? info.getKeyCodes() : null;
			if (codes == null) {
				keys.append(" standard gamepad keys");
			}
			for (int i = 0; codes != null && i < codes.length; i++) {
				// This strips the prefix: 96 reads as "KEYCODE_BUTTON_A" and shows as "BUTTON_A".
				// For example: "Player 1, Pad: BUTTON_A BUTTON_B BUTTON_X".
				keys.append(' ').append(KeyEvent.keyCodeToString(codes[i]).replace("KEYCODE_", ""));
			}
			lines.add("Player " + device.getPlayerOrder() + ", " + device.getDeviceName() + ":" + keys);
		}
		lines.add("Sticks and d-pad: move");
		lines.add("SELECT or BACK: exit the game");
		lines.add("START: cursor, A: touch where it points");
		return lines;
	}

	@Override
	public void show() {
		super.show();
		// The page closes itself GONE_DELAY ms after show, and only when the intent has "gone" set
		// to true.
		if (activity.getIntent().getBooleanExtra("gone", false)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, GONE_DELAY);
		}
	}
}
