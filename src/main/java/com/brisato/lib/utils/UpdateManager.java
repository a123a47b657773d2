package com.brisato.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;

/**
 * Installs downloaded APKs through the system installer: the controller driver when its download completes,
 * a push message's APK when the service is asked to download one it already holds.
 */
public final class UpdateManager {
	private Context mContext;
	private PushStateListener stateListener;
	private PushEventListener eventListener;
	private boolean autoInstall;
	/**
	 * The driver download already handed to the installer, so later callbacks for it do not
	 * install it twice.
	 */
	private DownloadFileTask installedTask;

	public UpdateManager(Context context, PushStateListener stateListener, PushEventListener eventListener,
			boolean autoInstall) {
		this.mContext = context;
		this.stateListener = stateListener;
		this.eventListener = eventListener;
		this.autoInstall = autoInstall;
	}

	/**
	 * @return true when the download was the driver's and its install was started
	 */
	public final boolean handleDownloadResult(DownloadFileTask task) {
		if (task == installedTask) {
			// the callback of an earlier state, run after the download ended, started it already
			return true;
		}
		// Installs only a completed (state 103) download with the driver token, and only when
		// autoInstall is set.
		if (!autoInstall || task.state != 103 || !DownloadManager.DRIVER_TOKEN.equals(task.token)
				|| !install(mContext, new File(task.filePath))) {
			return false;
		}
		installedTask = task;
		return true;
	}

	/** Installs the message's APK; one that fails its check is downloaded again. */
	public final void installPushApk(PushData data) {
		PushPkgUnit unit = stateListener.getPkgUnit(data.packageName);
		// A package without a unit counts as having no APK, so the message is downloaded.
		if (unit != null && unit.hasApk(data)) {
			install(mContext, new File(data.apkPath));
		} else {
			eventListener.startDownload(data);
		}
	}

	/** Hands the APK to the system installer; a game's recommend client installs its update the same way. */
	static boolean install(Context context, File apk) {
		// After exit() the context is null, so no install starts; a missing file gives false as
		// well.
		if (context == null || !apk.exists()) {
			return false;
		}
		GlobalLog.v("INSTALL APK: " + apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ApkFileProvider.getUri(context, apk), ApkFileProvider.APK_TYPE);
		// NEW_TASK is needed because the context may not be an activity; the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
		return true;
	}

	public final void exit() {
		// After this, install() returns false instead of starting an activity.
		mContext = null;
	}
}
