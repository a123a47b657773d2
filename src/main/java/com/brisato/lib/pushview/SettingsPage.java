/*
 * A TextPage with one line per connected pad, taken from the internal service's getDevices, or a
 * single placeholder line when no pad is connected.
 */
package com.brisato.lib.pushview;

import android.app.Activity;

import com.brisato.lib.controller.ControllerDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The controllers' settings: each connected pad with its player order.
 */
public class SettingsPage extends TextPage {

	public SettingsPage(Activity act) {
		super(act);
	}

	@Override
	String getTitle() {
		return "Controller settings";
	}

	@Override
	List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		for (ControllerDevice device : controllerService.getDevices()) {
			// Each line gives the pad's player order and name, in the order getDevices returns
			// them.
			lines.add("Player " + device.getPlayerOrder() + ": " + device.getDeviceName());
		}
		// Because each device adds exactly one line, an empty list here means getDevices returned
		// no pads.
		if (lines.isEmpty()) {
			lines.add("No controller connected");
		}
		return lines;
	}
}
