/*
 * A TextPage made of fixed help lines plus the number of pads connected, counted when the page is
 * shown.
 */
package com.brisato.lib.pushview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Help on connecting a controller, with the number connected now.
 */
public class HelpPage extends TextPage {

	public HelpPage(Activity act) {
		super(act);
	}

	@Override
	String getTitle() {
		return "Help";
	}

	@Override
	List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		lines.add("Pair the gamepad by Bluetooth, or plug it in by USB: the game finds it by itself.");
		lines.add("Each pad is a player, numbered in the order the pads were found.");
		// getLines is called from show(), so setControllerService must have been called before
		// show, or controllerService is still null here.
		lines.add("Controllers connected: " + controllerService.getDevices().size());
		lines.add("B, SELECT or BACK closes this page.");
		return lines;
	}
}
