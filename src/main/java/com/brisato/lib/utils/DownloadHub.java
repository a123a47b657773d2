package com.brisato.lib.utils;

import android.content.Context;
import android.os.Handler;

/**
 * The push requests of the controller service: the push check (task 0), the push messages (task 1), the
 * images and APKs of the messages and the controller driver. Results reach the service's listeners on its
 * handler.
 */
public abstract class DownloadHub {
	protected Context mContext;
	protected Handler mHandler;

	/** A hub for one service, whose tasks run until its release(). */
	public static DownloadHub getInstance(Handler handler, Context context) {
		// Each call makes a new manager with its own worker thread and task map; hubs share
		// nothing.
		DownloadHub hub = new DownloadManager();
		hub.mHandler = handler;
		// Keeps the application context so the hub does not hold the caller's activity or service
		// alive.
		hub.mContext = context.getApplicationContext();
		return hub;
	}

	/**
	 * Same check as KeymapRequest: true only while an active network is connected.
	 */
	public static boolean isDownloadAllowed(Context context) {
		return KeymapRequest.canRequest(context);
	}

	/** Asks the push server for the time of the package's newest messages (result: task 0). */
	public abstract void checkControllerInfo(String gid, long time, String pkg, String unused, int versionId,
			String channel, int apkCode, boolean sync, int type);

	/** Asks the push server for the package's messages (result: task 1). */
	public abstract void requestControllerInfo(String gid, long serverTime, String unused, int versionId,
			String channel, String pkg, int apkCode, int type);

	/**
	 * True from a task's start until its run() returns or it is cancelled.
	 */
	public abstract boolean isDownloading(String token);

	public abstract boolean hasTask(String token);

	public abstract NetworkTask getTask(String token);

	/** Stops the APK and image downloads of a message. */
	public abstract void cancelDownload(PushData data);

	/** Asks for the driver's download address (task 9), then downloads the driver APK. */
	public abstract void downloadDriver(Context context, String channel, String md5);

	/**
	 * Stops the worker for good; requests made after this are refused by the executor.
	 */
	public abstract void release();
}
