/*
 * Keeps a singleton that loads the controller key map file on a background thread and downloads a
 * newer copy when the server reports a newer map time. loadKeymap drives the flow: it may start a
 * check request, then spawns KeymapLoadThread, which hands the file to
 * BundleEvent.parseXMLtoControllerKeyMap with this manager. onResult for task 11 compares server
 * and file times and requests a download; onDownloadStatus for task 10 moves the downloaded file
 * into place and forces a reload. Timestamps in PrefStorage throttle checks, and downloading with
 * lastDownloadTime guards repeated downloads.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brisato.lib.DeviceInfo;
import com.brisato.lib.controller.BundleEvent;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeymapManager implements DownloadCallback, RequestCallback {
	private static KeymapManager instance = null;
	private KeymapRequest keymapRequest;
	private Context mContext;
	/**
	 * Guarded by its own lock in setDeviceList; findDeviceByName iterates a copy.
	 */
	private List deviceList = new ArrayList();
	private long time;
	private int version;
	private KeymapLoadCallback listener;
	/**
	 * Set at state 101 and cleared at 103, -2 or -3; treated as stale after 60 seconds in onResult
	 * and 10 minutes in the load thread, measured from lastDownloadTime.
	 */
	private boolean downloading = false;
	private long lastDownloadTime = 0;
	private Handler mHandler;
	private PrefStorage prefs;
	private KeymapLoadThread loadThread = null;

	public interface KeymapLoadCallback {
		void onKeymapLoaded();
	}

	/**
	 * init runs on every call, so the latest context and handler replace the old ones and a new
	 * KeymapRequest is created and registered each time.
	 */
	public static synchronized KeymapManager getInstance(final Context context,
			final Handler handler) {
		if (instance == null) {
			instance = new KeymapManager(context, handler);
		}
		instance.init(context, handler);
		return instance;
	}

	private KeymapManager(final Context context, final Handler handler) {
		this.init(context, handler);
	}

	private void init(final Context context, final Handler handler) {
		// A null context leaves all earlier fields untouched.
		if (context == null) {
			return;
		}
		this.mContext = context;
		this.mHandler = handler;
		keymapRequest = KeymapRequest.create(this.mHandler, this.mContext);
		((KeymapRequestClient) this.keymapRequest).register((DownloadCallback) this);
		((KeymapRequestClient) this.keymapRequest).register((RequestCallback) this);
		this.prefs = new PrefStorage(this.mContext, "brisato_sdk");
	}

	/**
	 * Checks existence only; the load thread additionally deletes a file of 20000 bytes or less.
	 */
	public static boolean hasKeymapFile(final Context context) {
		final String path = com.brisato.lib.controller.ControllerUtils.getKeymapDir(context)
				+ com.brisato.lib.controller.ControllerUtils.KEYMAP_FILE_NAME;
		final File mf = new File(path);
		return mf.exists();
	}

	/**
	 * Load Key Mapping
	 */
	public final void loadKeymap(final boolean forceload) {
		if (!forceload) {
			// A non-forced call does nothing more while a live, non-superseded load thread exists.
			if (loadThread != null && loadThread.running
					&& loadThread.isAlive()) {
				GlobalLog.d("LOADING CONTROLLER EXIST");
				return;
			}
			final long last = this.prefs.getLong("last_check_keymap_time");
			// A network check is wanted when no map file exists or the stored check time is more
			// than 30 minutes (1800000 ms) old, and only if canRequest allows.
			if ((!hasKeymapFile(this.mContext) || (this.prefs != null && System
					.currentTimeMillis() - last > 1800000L))
					&& mContext != null && KeymapRequest.canRequest(mContext)) {
				this.keymapRequest = KeymapRequest.create(this.mHandler,
						this.mContext);
				GlobalLog.d("check key map from net");
				if (this.prefs != null) {
					final long lastCheckKeymap = this.prefs
							.getLong("check_keymap_time");
					// A second throttle: the check starts only if check_keymap_time, written by
					// onResult, is at least 3 minutes (180000 ms) old; the empty branch skips it.
					if (System.currentTimeMillis() - lastCheckKeymap < 180000L) {
					} else if (this.keymapRequest != null) {
						((KeymapRequestClient) this.keymapRequest).register((DownloadCallback) this);
						((KeymapRequestClient) this.keymapRequest).register((RequestCallback) this);
						this.keymapRequest.start();
					}
				} else if (this.keymapRequest != null) {
					((KeymapRequestClient) this.keymapRequest).register((DownloadCallback) this);
					((KeymapRequestClient) this.keymapRequest).register((RequestCallback) this);
					this.keymapRequest.start();
				}
			}
			// With devices already loaded, a non-forced call notifies the listener synchronously
			// on the caller's thread and starts no load thread.
			if (this.deviceList != null && this.deviceList.size() > 0
					&& !forceload) {
				GlobalLog.d("DEVICE LIST IS NOT EMPTY, NO NEED LOADING AGAIN");
				if (this.listener != null) {
					this.listener.onKeymapLoaded();
				}
				return;
			}
		}
		if (loadThread != null) {
			// The old thread is marked superseded, so when it finishes it neither notifies nor
			// clears loadThread.
			loadThread.running = false;
		}
		loadThread = new KeymapLoadThread();
		loadThread.start();
	}

	@Override
	public final void onDownloadStatus(final int taskId, final int state,
			final DownloadFileTask task, final Bundle data) {
		if (task == null || this.mContext == null) {
			return;
		}
		// Only task id 10 is the key map download.
		if (taskId != 10) {
			return;
		}
		if (10 == taskId) {
			if (102 == state) {
			} else if (103 == state) {
				this.downloading = false;
				final File smapfile = new File(task.filePath);
				if (smapfile.exists()) {
					final String smappath = com.brisato.lib.controller.ControllerUtils
							.getKeymapDir(this.mContext);
					final File newmapfile = new File(smappath
							+ com.brisato.lib.controller.ControllerUtils.KEYMAP_FILE_NAME);
					com.brisato.lib.controller.ControllerUtils.makeAccessible(newmapfile
							.getParentFile());
					com.brisato.lib.controller.ControllerUtils.makeAccessible(newmapfile);
					// A forced reload happens only if the downloaded file could be moved into the
					// key map directory.
					if (smapfile.renameTo(newmapfile)) {
						this.loadKeymap(true);
					}
				}
			} else if (-2 == state || -3 == state) {
				this.downloading = false;
				GlobalLog.e("DOWNLOAD CONTROLLER KEYMAP FILE FAILED");
			} else if (101 == state) {
				this.downloading = true;
			}
		}
	}

	@Override
	public final void onResult(final int taskId, final String url,
			final int state, final NetworkTask t) {
		// Only task id 11 is the key map version check.
		if (taskId != 11) {
			return;
		}
		if (taskId == 11) {
			if (state == 0) {
				if (t == null || t.getWebContent() == null
						|| this.mContext == null) {
					return;
				}
				// Both success here and failure below record check_keymap_time, which the 3-minute
				// throttle in loadKeymap reads.
				if (this.prefs != null) {
					this.prefs.putLong("check_keymap_time",
							System.currentTimeMillis());
				}
				final String json = t.getWebContent();
				if (json != null && this.mHandler != null) {
					// JSON parsing and the file read run on the handler's thread; without a
					// handler the result is ignored.
					this.mHandler.post(new Runnable() {
						@Override
						public void run() {
							long serverTime = -1L;
							JSONObject obj = new JSONObject();
							try {
								obj = new JSONObject(json);
								if (!obj.isNull("controllerKeyMapTime")) {
									serverTime = obj
											.getLong("controllerKeyMapTime");
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							long fileTime = 0L;
							try {
								final String path = com.brisato.lib.controller.ControllerUtils
										.getKeymapDir(KeymapManager.this.mContext);
								if (path != null) {
									final File f = new File(path
											+ com.brisato.lib.controller.ControllerUtils.KEYMAP_FILE_NAME);
									if (f.exists()) {
										fileTime = BundleEvent
												.getControllerKeyMapTime(new FileInputStream(
														f));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// serverTime stays -1 when the field is absent or parsing fails, and
							// fileTime stays 0 with no file, so a server time of 5 against no file
							// downloads while -1 never does.
							if (serverTime > fileTime
									&& KeymapManager.this.keymapRequest != null) {
								GlobalLog
										.d("DOWNLOAD CONTRONLLER KEYMAP FILE: File time: "
												+ fileTime
												+ " Server time: "
												+ serverTime);
								if (System.currentTimeMillis()
										- KeymapManager.this.lastDownloadTime > 60000L) {
									// A downloading flag set more than 60 seconds ago is treated
									// as stale and cleared.
									KeymapManager.this.downloading = false;
								}
								if (!KeymapManager.this.downloading) {
									KeymapManager.this.lastDownloadTime = System
											.currentTimeMillis();
									if (!KeymapManager.this.keymapRequest
											.request()) {
										// If the request can't be started, the flag is reset so
										// the next check can retry.
										KeymapManager.this.downloading = false;
									}
								}
							} else {
								GlobalLog
										.d("NO UPDATE CONTROLLER KEYMAP TIME: "
												+ serverTime);
							}
						}
					});
				}
			} else if (state == -1 && this.prefs != null) {
				this.prefs.putLong("check_keymap_time", System.currentTimeMillis());
			}
		}
	}

	public final void setListener(final KeymapLoadCallback listener) {
		this.listener = listener;
	}

	public final void setTime(final long time) {
		this.time = time;
	}

	public final void setDeviceList(final List deviceList) {
		synchronized (this.deviceList) {
			// A null or empty list is ignored and the previous devices are kept; otherwise the
			// contents are replaced under the list's lock.
			if (deviceList != null && deviceList.size() > 0) {
				this.deviceList.clear();
				this.deviceList.addAll(deviceList);
			}
		}
	}

	public final void exit() {
		// With mContext null, later download callbacks and load threads do nothing; clearing
		// instance makes the next getInstance build a new manager.
		this.mContext = null;
		this.keymapRequest.unregister((DownloadCallback) this);
		this.keymapRequest.unregister((RequestCallback) this);
		this.keymapRequest = null;
		this.deviceList.clear();
		instance = null;
	}

	public final synchronized DeviceInfo findDeviceByName(
			final String deviceName) {
		// Iterating a copy keeps a concurrent setDeviceList from disturbing the loop; only driver
		// type 4 matches, on trimmed names, so " Pad " matches "Pad".
		final Iterator it = new ArrayList(this.deviceList).iterator();
		while (it.hasNext()) {
			final DeviceInfo deviceInfo = (DeviceInfo) it.next();
			if (deviceInfo.getDeviceName() != null
					&& deviceInfo.getDriverType() == 4
					&& TextUtils.equals(deviceInfo
							.getDeviceName().trim(), deviceName
							.trim())) {
				return deviceInfo;
			}
		}
		return null;
	}

	public final void setVersion(final int ver) {
		this.version = ver;
	}

	/**
	 * 加载Keymap线程
	 */
	final class KeymapLoadThread extends Thread {
		private KeymapManager manager;
		/**
		 * Set true when work begins; cleared by loadKeymap when superseded or by the thread itself
		 * before notifying.
		 */
		public boolean running;

		KeymapLoadThread() {
			this.running = false;
			this.manager = KeymapManager.this;
		}

		@Override
		public final void run() {
			if (this.manager.mContext != null) {
				this.running = true;
				try {
					final String smappath = com.brisato.lib.controller.ControllerUtils
							.getKeymapDir(this.manager.mContext);
					FileInputStream fin = null;
					if (smappath != null) {
						final File smapfile = new File(smappath
								+ com.brisato.lib.controller.ControllerUtils.KEYMAP_FILE_NAME);
						if (smapfile.exists()) {
							// A directory or a file of 20000 bytes or less is deleted and treated
							// as missing, which leads to a download.
							if (smapfile.isDirectory()
									|| smapfile.length() <= 20000L) {
								smapfile.delete();
							} else {
								com.brisato.lib.controller.ControllerUtils
										.makeAccessible(smapfile.getParentFile());
								com.brisato.lib.controller.ControllerUtils
										.makeAccessible(smapfile);
								fin = new FileInputStream(smapfile);
							}
						}
					}
					// With no usable file, a download is requested unless one began within 10
					// minutes (600000 ms); the listener is not told, and the download's success
					// state later forces a reload.
					if (fin == null) {
						if (this.manager.keymapRequest != null) {
							((KeymapRequestClient) this.manager.keymapRequest).register((DownloadCallback) this.manager);
							((KeymapRequestClient) this.manager.keymapRequest).register((RequestCallback) this.manager);
							if (System.currentTimeMillis()
									- this.manager.lastDownloadTime > 600000L) {
								this.manager.downloading = false;
							}
							if (!this.manager.downloading) {
								this.manager.lastDownloadTime = System
										.currentTimeMillis();
								this.manager.keymapRequest.request();
							}
						}
						return;
					} else {
						BundleEvent.parseXMLtoControllerKeyMap(fin,
								this.manager);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (this.manager.deviceList != null) {
					GlobalLog.d("LOAD CONTROLLER MAP COMPLETE:  devicelist: "
							+ this.manager.deviceList.size() + " time: "
							+ this.manager.time + " ver: "
							+ this.manager.version);
				} else {
					GlobalLog.d("LOAD CONTROLLER MAP FAILED");
				}
				// Only a thread that was not superseded posts onKeymapLoaded to the handler and
				// clears loadThread; without a handler the listener is not told.
				if (this.running) {
					this.running = false;
					if (this.manager.mHandler != null) {
						this.manager.mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (KeymapLoadThread.this.manager.listener != null) {
									KeymapLoadThread.this.manager.listener
											.onKeymapLoaded();
								}
							}
						});
					}
					this.manager.loadThread = null;
				}
			}
		}
	}

}
