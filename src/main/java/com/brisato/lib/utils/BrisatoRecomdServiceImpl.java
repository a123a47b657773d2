/*
 * Adapts the game-facing recommend API to RecomdClient, which talks to the bound service; most
 * methods forward one call, and a few combine queries. Binding happens in initialize(), and again
 * in resume() when the client reports the service unreachable. The client reports the outcome of a
 * bind on the main looper; onServiceReady then notifies the listener and, only on success, runs
 * the automatic update download and the automatic push image. The flags autoCheckUpdate,
 * autoRecomdImg and paused are read only at that moment, so set them before the bind they should
 * affect.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brisato.lib.DeviceInfo;

import java.io.File;
import java.util.List;

/**
 * The game's side of the controller service: every call goes to the bound service through RecomdClient.
 */
public class BrisatoRecomdServiceImpl implements BrisatoRecomdService {
	// started by name: the info pages belong to the controller part, which this client does not need to build
	private static final String INFO_ACTIVITY = "com.brisato.lib.controller.InfoActivity";

	private Context mContext;
	private RecomdClient client;
	private ServiceReadyListener readyListener;
	/**
	 * Read when the service becomes ready; initialize(boolean) overwrites it, while initialize()
	 * passes the current value on unchanged.
	 */
	private boolean autoCheckUpdate = true;
	private boolean autoRecomdImg = false;
	/**
	 * Set by pause() and cleared by resume(); it only holds back the automatic image at ready
	 * time, not a direct call to showRecomdImg().
	 */
	private boolean paused = false;

	public BrisatoRecomdServiceImpl(Context context) {
		mContext = context;
		// The handler runs on the main looper, so onServiceReady and the ready listener run on the
		// UI thread; a message whose what is 1 means ready, any other value means not ready.
		client = new RecomdClient(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onServiceReady(msg.what == 1);
			}
		});
	}

	private void onServiceReady(boolean ready) {
		// The listener hears both outcomes, and it hears them before the automatic steps below
		// run.
		if (readyListener != null) {
			readyListener.onServiceReady(ready);
		}
		if (!ready) {
			return;
		}
		if (autoCheckUpdate) {
			// an update the service holds is fetched, or offered for install when it is here already
			PushData update = getUpdateInfo(mContext.getPackageName());
			if (update != null) {
				startDownload(update);
			}
		}
		if (autoRecomdImg && !paused) {
			showRecomdImg();
		}
	}

	@Override
	public void initialize(boolean autoCheckUpdate) {
		this.autoCheckUpdate = autoCheckUpdate;
		client.bind();
	}

	@Override
	public void initialize() {
		initialize(autoCheckUpdate);
	}

	@Override
	public void resume() {
		paused = false;
		// Rebinds only when the client reports the service unreachable; a reachable service is
		// left bound as it is.
		if (!client.isServiceEnable()) {
			client.bind();
		}
	}

	@Override
	public void pause() {
		paused = true;
	}

	@Override
	public void startService() {
		BrisatoRecomd.initConfigService(mContext);
	}

	@Override
	public void exit() {
		client.unbind();
	}

	@Override
	public void addStatItem(long pid, int op) {
		client.addStatItem(pid, op);
	}

	@Override
	public void showRecomdImg() {
		List list = client.listPushData(null);
		PushPkgUnit unit = client.getPkgUnit(mContext.getPackageName());
		// Nothing is shown when there is no message or the game's unit is unknown, since the image
		// path needs the unit's bigImgDir.
		if (list.isEmpty() || unit == null) {
			return;
		}
		PushData data = (PushData) list.get(0);
		// Only the first listed message is shown; with bigImgDir "/d/img/" and bigImageId 7 the
		// path becomes "/d/img/7.png".
		showPushImage(mContext, data, unit.bigImgDir + data.bigImageId + ".png", 1);
	}

	/**
	 * Opens a push message's image on the SDK's page (InfoActivity, view 3); its answer goes back through the
	 * controller service for source 0, through the recommend service for source 1.
	 */
	static void showPushImage(Context context, PushData data, String path, int source) {
		Intent intent = new Intent();
		intent.setClassName(context, INFO_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("view", 3);
		intent.putExtra("push_id", (int) data.id);
		intent.putExtra("push_path", path);
		intent.putExtra("source", source);
		context.startActivity(intent);
	}

	@Override
	public void showRecomdUI() {
		showRecomdImg();
	}

	@Override
	public boolean isServiceEnable() {
		return client.isServiceEnable();
	}

	@Override
	public boolean isExistRecomdImg() {
		return !client.listPushData(null).isEmpty();
	}

	@Override
	public boolean isExistUpdate() {
		return getUpdateInfo(mContext.getPackageName()) != null;
	}

	@Override
	public boolean isExistUpdateForce() {
		PushData update = getUpdateInfo(mContext.getPackageName());
		// True only for an update whose type is 5; any other type, or no update at all, gives
		// false.
		return update != null && update.type == 5;
	}

	@Override
	public void setAutoCheckUpdate(boolean autoCheckUpdate) {
		this.autoCheckUpdate = autoCheckUpdate;
	}

	@Override
	public void setAutoRecomdImg(boolean autoRecomdImg) {
		this.autoRecomdImg = autoRecomdImg;
	}

	@Override
	public void startDownload(PushData pushData) {
		client.requestPushDataDownload(pushData, mContext.getPackageName());
	}

	@Override
	public PushData getUpdateInfo(String pkg) {
		return client.queryPushData(pkg);
	}

	@Override
	public void installUpdate() {
		// Installs from the path PushPkgUnit derives for the pending update; when there is no
		// update, nothing happens.
		PushData update = getUpdateInfo(mContext.getPackageName());
		if (update != null) {
			UpdateManager.install(mContext, new File(PushPkgUnit.getApkPath(mContext, update)));
		}
	}

	@Override
	public void setDownalodProcessListener(DownloadProgressListener dListener) {
		client.setDownloadListener(dListener);
	}

	@Override
	public void setChannelCode(String channelCode) {
		// Channel, icon and version id all reach the service as key-value reports, under the keys
		// channel, icon and class.
		client.reportKeyValue("channel", channelCode);
	}

	@Override
	public DeviceInfo getControllerInfo(String deviceName) {
		return client.getControllerInfo(deviceName);
	}

	@Override
	public void setControllerInfoListener(KeymapManager.KeymapLoadCallback callback) {
		client.setControllerInfoListener(callback);
	}

	@Override
	public void setIconResource(int iconId) {
		client.reportKeyValue("icon", String.valueOf(iconId));
	}

	@Override
	public String getGid() {
		return client.getGid();
	}

	@Override
	public void startCheckPushData(String pkg, String gid) {
		client.startCheckPushData(pkg, gid);
	}

	@Override
	public PushPkgUnit getPkgUnit(String pkg) {
		return client.getPkgUnit(pkg);
	}

	@Override
	public PushData getGameInstallMsg() {
		return client.getGameInstallMsg();
	}

	@Override
	public void removeCheckUnit(String pkg) {
		client.removePackage(pkg);
	}

	@Override
	public void syncCheckComponent(List pkgList) {
		client.reportPackageList(pkgList);
	}

	@Override
	public void setVersionId(int id) {
		client.reportKeyValue("class", String.valueOf(id));
	}

	@Override
	public PushData getAvailablePushData(String pkg) {
		// The message queryPushData returns, the same query getUpdateInfo uses, wins; otherwise
		// the first listed message for the package is used, or null when that list is empty.
		PushData data = client.queryPushData(pkg);
		if (data == null) {
			List list = client.listPushData(pkg);
			data = list.isEmpty() ? null : (PushData) list.get(0);
		}
		return data;
	}

	@Override
	public PushData getPushData(long id, String pkg) {
		return client.findPushData((int) id, pkg);
	}

	@Override
	public void handlePushData(int id, boolean isShow, String pkg) {
		client.handlePushDataFile(id, isShow, pkg);
		// as the service counts a message it showed
		client.addStatItem(id, 0);
	}

	@Override
	public void stopDownload(PushData pushData) {
		client.stopPushDataDownload(pushData, mContext.getPackageName());
	}

	@Override
	public void handlePushData(int id, boolean isShow) {
		// Uses the game's own package name.
		handlePushData(id, isShow, mContext.getPackageName());
	}

	@Override
	public void setServiceReadyListener(ServiceReadyListener listener) {
		readyListener = listener;
	}
}
