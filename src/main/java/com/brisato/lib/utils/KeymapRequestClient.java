/*
 * Implements the process-wide keymap and statistics requests with callback lists rather than
 * single listeners, so each state change is fanned out to every registered callback of the
 * matching kind on the handler. Only the keymap download is guarded against running twice:
 * request() sets keymapTask, and the worker clears it after the task's run() returns. The
 * update-time, statistics and device-id requests run as often as they are asked for, one after
 * another on the same worker.
 */
package com.brisato.lib.utils;

import android.os.Bundle;

import com.brisato.lib.controller.ControllerUtils;
import com.brisato.lib.controller.GlobalLog;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests one at a time on one worker thread and posts every state change to the handler:
 * downloads to the DownloadCallbacks, other requests to the RequestCallbacks.
 */
public final class KeymapRequestClient extends KeymapRequest implements CallbackRegistrable {
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Copy-on-write lists let the handler thread iterate while other threads register or
	 * unregister; addIfAbsent keeps a callback registered twice from hearing each event twice.
	 */
	private final CopyOnWriteArrayList<DownloadCallback> downloadCallbacks = new CopyOnWriteArrayList<DownloadCallback>();
	private final CopyOnWriteArrayList<RequestCallback> resultCallbacks = new CopyOnWriteArrayList<RequestCallback>();
	private DownloadFileTask keymapTask;

	public final void register(DownloadCallback callback) {
		downloadCallbacks.addIfAbsent(callback);
	}

	public final void register(RequestCallback callback) {
		resultCallbacks.addIfAbsent(callback);
	}

	@Override
	public final void registerCallback(RequestCallback callback) {
		register(callback);
	}

	@Override
	public final void unregister(DownloadCallback callback) {
		downloadCallbacks.remove(callback);
	}

	@Override
	public final void unregister(RequestCallback callback) {
		resultCallbacks.remove(callback);
	}

	@Override
	public final void unregisterCallback(RequestCallback callback) {
		unregister(callback);
	}

	@Override
	public final void start() {
		execute(new NetworkTask(11, UrlBuilder.buildAppUrl(11)));
	}

	@Override
	public final synchronized boolean request() {
		// Synchronized with the worker's clearing, so a second call returns false from the moment
		// the first queues the task until that task's run() ends.
		if (keymapTask != null) {
			GlobalLog.d("KEYMAP IS DOWNLOADING");
			return false;
		}
		// The keymap file goes to the app cache directory under KEYMAP_FILE_NAME, with 0 passed as
		// the total size.
		keymapTask = new DownloadFileTask(10, UrlBuilder.buildAppUrl(10), mContext.getCacheDir().getAbsolutePath(),
				ControllerUtils.KEYMAP_FILE_NAME, 0);
		execute(keymapTask);
		return true;
	}

	@Override
	public final void sendStat(long gid, String opList, PushPkgUnit unit, String uuid) {
		NetworkTask task = new NetworkTask(6, new UrlBuilder().buildUrl(6));
		task.putParam("gid", String.valueOf(gid));
		task.putParam("uuid", uuid);
		task.putParam("packagename", unit.packageName);
		task.putParam("oplist", opList);
		execute(task);
	}

	@Override
	public final void requestGid(String uuid, PushPkgUnit unit) {
		NetworkTask task = new NetworkTask(5, new UrlBuilder().buildUrl(5));
		// The unit rides on the task, so result callbacks can tell which package the answer
		// belongs to.
		task.attach = unit;
		task.putParam("uuid", uuid);
		task.putParam("packagename", unit.packageName);
		execute(task);
	}

	private void execute(final NetworkTask task) {
		task.setListener(this);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				synchronized (KeymapRequestClient.this) {
					// Identity check: only the finishing keymap task clears the guard, and every
					// other task leaves it set.
					if (task == keymapTask) {
						keymapTask = null;
					}
				}
			}
		});
	}

	@Override
	public final void onStateChanged(final int state, final NetworkTask task) {
		// Every callback receives the same bundle, taken before the post on the reporting thread.
		final Bundle data = task.getBundle();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (task instanceof DownloadFileTask) {
					for (DownloadCallback callback : downloadCallbacks) {
						callback.onDownloadStatus(task.taskId, state, (DownloadFileTask) task, data);
					}
				} else {
					for (RequestCallback callback : resultCallbacks) {
						callback.onResult(task.taskId, task.url, state, task);
					}
				}
			}
		});
	}
}
