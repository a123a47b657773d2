package com.brisato.lib.utils;

import android.os.Bundle;

/**
 * A package the service checks pushes for, as a client reports it (command 10).
 */
public final class PushBundle {
	public String packageName;
	public String channelCode;
	public int versionId;
	public int apkCode;

	public PushBundle() {
	}

	public PushBundle(Bundle b) {
		packageName = b.getString("pkg");
		channelCode = b.getString("channel");
		versionId = b.getInt("vid");
		apkCode = b.getInt("apkcode");
	}
}
