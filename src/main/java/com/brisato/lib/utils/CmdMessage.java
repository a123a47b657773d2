package com.brisato.lib.utils;

import android.os.Bundle;

/**
 * A command between the service and its clients: one Bundle that also carries the command number,
 * so it travels whole through setConfig / onCmdEvent and is rebuilt with new CmdMessage(bundle).
 */
public final class CmdMessage {
	private static final String KEY_CMD = "__cmd";

	public Bundle data;

	public CmdMessage(int cmd) {
		this.data = new Bundle();
		this.data.putInt(KEY_CMD, cmd);
	}

	public CmdMessage(Bundle bundle) {
		this.data = bundle != null ? bundle : new Bundle();
	}

	public final int getCmd() {
		return data.getInt(KEY_CMD, -1);
	}

	public final Bundle getData() {
		return data;
	}

	public final Bundle getBundle() {
		return data;
	}

	/** Replaces the payload; the command number stays. */
	public final void setData(Bundle bundle) {
		int cmd = getCmd();
		this.data = bundle != null ? bundle : new Bundle();
		this.data.putInt(KEY_CMD, cmd);
	}

	public final void putString(String key, String value) {
		data.putString(key, value);
	}

	public final void putInt(String key, int value) {
		data.putInt(key, value);
	}

	public final void putLong(String key, long value) {
		data.putLong(key, value);
	}

	public final String getString(String key) {
		return data.getString(key);
	}

	public final int getInt(String key) {
		return data.getInt(key);
	}

	public final long getLong(String key) {
		return data.getLong(key);
	}
}
