/*
 * Implements the hub with a single-thread executor and a token map that backs hasTask,
 * isDownloading and startDownload. execute() adds a task under its token before queueing it, and
 * the worker drops the entry after run() unless a cancel or a newer task has taken that token.
 * Tasks report through onStateChanged, which forwards to the two listeners on the service's
 * handler. setPkgEventListener must be called before checkControllerInfo or a driver download, and
 * the download and result listeners must be set before any task reports.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.brisato.lib.controller.GlobalLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the hub's tasks one at a time on one worker thread. A task is kept under its token from its start until
 * its run() returns; its state changes are posted to the handler: downloads to the DownloadCallback, requests to
 * the RequestCallback. The driver's address (task 9) is answered here by the driver's APK download.
 */
public final class DownloadManager extends DownloadHub implements CallbackRegistrable {
	/**
	 * A fixed token, so a second driver download requested while one is still in the map is
	 * skipped by startApkDownload.
	 */
	static final String DRIVER_TOKEN = "download:brisato";
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Guarded by synchronizing on the map itself, since callers add entries, the worker removes
	 * them and cancel or release clear them.
	 */
	private final Map<String, NetworkTask> tasks = new HashMap<String, NetworkTask>();
	private final UrlBuilder urlBuilder = new UrlBuilder();
	private DownloadCallback downloadListener;
	private RequestCallback resultListener;
	private PkgEventListener pkgEventListener;

	public final void setDownloadListener(DownloadCallback listener) {
		downloadListener = listener;
	}

	public final void setDownloadResultListener(RequestCallback listener) {
		resultListener = listener;
	}

	public final void setPkgEventListener(PkgEventListener listener) {
		pkgEventListener = listener;
	}

	@Override
	public final void registerCallback(RequestCallback callback) {
		setDownloadResultListener(callback);
	}

	@Override
	public final void checkControllerInfo(String gid, long time, String pkg, String unused, int versionId,
			String channel, int apkCode, boolean sync, int type) {
		NetworkTask task = buildInfoTask(0, gid, time, versionId, channel, pkg, apkCode, type);
		PushPkgUnit unit = pkgEventListener.getPkgUnit(pkg);
		// dayfirstreq is "1" only when the package has a unit and its isNewDay() holds; a package
		// without a unit sends "0".
		task.putParam("dayfirstreq", unit != null && unit.isNewDay() ? "1" : "0");
		execute(task);
	}

	@Override
	public final void requestControllerInfo(String gid, long serverTime, String unused, int versionId,
			String channel, String pkg, int apkCode, int type) {
		execute(buildInfoTask(1, gid, serverTime, versionId, channel, pkg, apkCode, type));
	}

	private NetworkTask buildInfoTask(int taskId, String gid, long time, int versionId, String channel, String pkg,
			int apkCode, int type) {
		NetworkTask task = new NetworkTask(taskId, urlBuilder.buildUrl(taskId));
		// The package name rides in attach through to the result listener.
		task.attach = pkg;
		task.putParam("gid", gid);
		task.putParam("time", String.valueOf(time));
		task.putParam("packagename", pkg);
		task.putParam("version", String.valueOf(versionId));
		task.putParam("channel", channel);
		task.putParam("apkcode", String.valueOf(apkCode));
		task.putParam("type", String.valueOf(type));
		return task;
	}

	/** Starts a download unless one with the same token runs, or force is given. */
	public final void startDownload(DownloadFileTask task, boolean force) {
		// With force, the new task is put over the old one in the map; the old task keeps running,
		// and when it ends the identity check in execute() leaves the new entry alone.
		if (!force && hasTask(task.token)) {
			GlobalLog.d("DOWNLOAD EXISTS: " + task.token);
			return;
		}
		execute(task);
	}

	public final void startApkDownload(ApkDownloadRequest request) {
		startDownload(request, false);
	}

	@Override
	public final boolean isDownloading(String token) {
		return hasTask(token);
	}

	@Override
	public final boolean hasTask(String token) {
		return getTask(token) != null;
	}

	@Override
	public final NetworkTask getTask(String token) {
		synchronized (tasks) {
			return tasks.get(token);
		}
	}

	@Override
	public final void cancelDownload(PushData data) {
		if (data == null) {
			return;
		}
		// A message can be downloading under any of its three tokens; each entry is removed before
		// stop(), so hasTask turns false at once and the worker's cleanup finds nothing to remove.
		for (String token : new String[] { data.getToken(), data.buildToken(false), data.buildToken(true) }) {
			NetworkTask task;
			synchronized (tasks) {
				task = tasks.remove(token);
			}
			if (task != null) {
				task.stop();
			}
		}
	}

	@Override
	public final void downloadDriver(Context context, String channel, String md5) {
		NetworkTask task = new NetworkTask(9, urlBuilder.buildUrl(9));
		// The md5 stays on the address task until startDriverDownload hands it to the APK request.
		task.attach = md5;
		task.putParam("channel", channel);
		task.putParam("packagename", context.getPackageName());
		execute(task);
	}

	/** The driver's address came: its APK goes to the own unit's files as the task "download:brisato". */
	private void startDriverDownload(NetworkTask addressTask) {
		String url;
		try {
			// A reply without a parsable url field is logged and dropped: no download starts and
			// no listener hears of it.
			url = new JSONObject(addressTask.getWebContent()).getString("url");
		} catch (JSONException e) {
			GlobalLog.e("NO DRIVER URL: " + addressTask.getWebContent());
			return;
		}
		// Passing null asks the listener for this app's own unit; updateDirs runs before filesDir
		// is read, and the id -255 names the file "-255.apk".
		PushPkgUnit unit = pkgEventListener.getPkgUnit(null);
		unit.updateDirs(mContext);
		PushData driver = new PushData();
		driver.id = -255;
		driver.packageName = "com.brisato";
		ApkDownloadRequest request = new ApkDownloadRequest(3, url, unit.filesDir, driver.id + ".apk", 0,
				(String) addressTask.attach);
		request.attach = driver;
		request.token = DRIVER_TOKEN;
		request.putParam("belongpkg", mContext.getPackageName());
		startApkDownload(request);
	}

	@Override
	public final void release() {
		// shutdownNow drops queued runs and interrupts the running one; after it the executor
		// rejects new work, so the hub is not to be used after release.
		worker.shutdownNow();
		synchronized (tasks) {
			for (NetworkTask task : tasks.values()) {
				task.stop();
			}
			tasks.clear();
		}
	}

	private void execute(final NetworkTask task) {
		task.setListener(this);
		// Registering before queueing makes hasTask true at once, so a repeated startDownload is
		// refused even while the task still waits in the queue; tasks without a token are never
		// tracked.
		if (task.token != null) {
			synchronized (tasks) {
				tasks.put(task.token, task);
			}
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				synchronized (tasks) {
					// Removes only its own entry, keeping one that a forced startDownload or a
					// later task put under the same token.
					if (task.token != null && tasks.get(task.token) == task) {
						tasks.remove(task.token);
					}
				}
			}
		});
	}

	@Override
	public final void onStateChanged(final int state, final NetworkTask task) {
		// Task 9 never reaches the listeners: state 0 starts the APK download, and any other state
		// is dropped.
		if (task.taskId == 9) {
			if (state == 0) {
				startDriverDownload(task);
			}
			return;
		}
		// The bundle is taken here, on the reporting thread, before the post, matching the
		// DownloadCallback rule that data reflects the moment of the report.
		final Bundle data = task.getBundle();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Download tasks go to the download listener and everything else to the result
				// listener; both must be set before a task reports.
				if (task instanceof DownloadFileTask) {
					downloadListener.onDownloadStatus(task.taskId, state, (DownloadFileTask) task, data);
				} else {
					resultListener.onResult(task.taskId, task.url, state, task);
				}
			}
		});
	}
}
