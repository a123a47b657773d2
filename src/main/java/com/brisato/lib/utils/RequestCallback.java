package com.brisato.lib.utils;

/**
 * Result of a network request: state 11 started, 0 done, -1 failed.
 */
public interface RequestCallback {
	/**
	 * Both request clients call this on their handler's thread; task.attach carries the request's
	 * own data.
	 */
	void onResult(int taskId, String url, int state, NetworkTask task);
}
