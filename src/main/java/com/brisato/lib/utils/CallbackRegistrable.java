package com.brisato.lib.utils;

/**
 * Runs network tasks: hears their state changes and hands the results to the registered callbacks.
 */
public interface CallbackRegistrable {
	/**
	 * Called with each state change of a task that names this object as its listener.
	 */
	void onStateChanged(int state, NetworkTask task);

	/**
	 * DownloadManager keeps only the last callback given; KeymapRequestClient adds it to a list.
	 */
	void registerCallback(RequestCallback callback);
}
