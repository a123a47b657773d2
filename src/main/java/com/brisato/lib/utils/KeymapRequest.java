package com.brisato.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * The requests of the keymap and statistics jobs: the keymap's update time (task 11), the keymap file (task 10),
 * the statistics upload (task 6) and the device id (task 5). One instance serves the whole process; its results
 * reach the registered callbacks on the handler last given.
 */
public abstract class KeymapRequest {
	/**
	 * One client for the whole process, created on the first getInstance.
	 */
	private static KeymapRequest instance;
	protected Context mContext;
	protected Handler mHandler;

	/**
	 * Every call replaces the handler and context, so the results of all callers go to the most
	 * recent handler.
	 */
	public static synchronized KeymapRequest getInstance(Handler handler, Context context) {
		if (instance == null) {
			instance = new KeymapRequestClient();
		}
		instance.mHandler = handler;
		// The application context is kept, so no caller's activity or service is held alive.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	/**
	 * Returns the same shared instance as getInstance; no new client is made.
	 */
	public static KeymapRequest create(Handler handler, Context context) {
		return getInstance(handler, context);
	}

	/**
	 * False when there is no connectivity service, no active network, or the network is not
	 * connected.
	 */
	public static boolean canRequest(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Asks the server for the time of its newest keymap. */
	public abstract void start();

	/** Downloads the keymap file; false while a download runs. */
	public abstract boolean request();

	public abstract void sendStat(long gid, String opList, PushPkgUnit unit, String uuid);

	public abstract void requestGid(String uuid, PushPkgUnit unit);

	public abstract void unregister(DownloadCallback callback);

	public abstract void unregister(RequestCallback callback);

	public abstract void unregisterCallback(RequestCallback callback);
}
