/*
 * Client side of the controller service, targeting the service action also used by
 * BrisatoRecomd.initConfigService. Commands go out in two ways: sendCmd with a numbered CmdMessage
 * carries fire-and-forget requests, while request and requestArray send a numbered Bundle and
 * return the reply bundle or bundles, which are wrapped as PushData, PushPkgUnit or DeviceInfo.
 * Replies pushed back by the service arrive in onCmdReply and are routed to the download or
 * key-map listener set beforehand.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class RecomdClient extends BaseServiceClient {
	private com.brisato.lib.utils.DownloadProgressListener downloadListener;
	private KeymapManager.KeymapLoadCallback controllerInfoListener;
	
	public RecomdClient(Context context, Handler closeCallback) {
		super(context, closeCallback);
		serviceAction = "com.brisato.controller.service";
	}

	public void removePackage(String pkg) {
		CmdMessage msg = new CmdMessage(11);
		msg.putString("pkg", pkg);
		sendCmd(msg);
	}

	/**
	 * Returns null both when no service is connected and when request 0 gives no reply.
	 */
	public PushData queryPushData(String pkg) {
		PushData ret = null;

		if (service != null) {
			Bundle b = new Bundle();
			b.putString("pkg", pkg);

			b = request(0, b);
			if (b != null) {
				ret = new PushData(b);
			}

		}

		return ret;
	}

	/**
	 * Never returns null: an unconnected service or an empty reply yields an empty list. A null
	 * pkg becomes this app's package when a context is set.
	 */
	public List listPushData(String pkg) {
		List list = new ArrayList();
		if (service != null) {
			if(pkg==null && mContext != null) {
				pkg = mContext.getPackageName();
			}
			Bundle b = new Bundle();
			b.putString("pkg", pkg);

			Bundle[] bundles = requestArray(8, b);
			if (bundles != null) {
				for (Bundle mb : bundles) {
					PushData pushData = new PushData(mb);
					list.add(pushData);
				}
			}
		}
		return list;
	}

	/**
	 * The id is narrowed to int, so a long id above Integer.MAX_VALUE wraps; for example,
	 * 4294967297 becomes 1. The result is 0 when pushData or the context is null, when request 16
	 * returns nothing, or when the reply lacks res.
	 */
	public int checkPushDataState(PushData pushData, String pkg) {
		int result = 0;
		if (pushData != null && mContext != null) {
			if (pkg == null) {
				pkg = mContext.getPackageName();
			}
			int id = (int) pushData.id;
			Bundle b = new Bundle();
			b.putInt("id", id);
			b.putString("pkg", pkg);
			Bundle bundle = request(16, b);
			if (bundle != null) {
				result = bundle.getInt("res");
			}
		}

		return result;
	}

	public PushData findPushData(int id,String pkg) {
		PushData ret = null;

		if (service != null) {
			Bundle b = new Bundle();
			b.putString("pkg", pkg);
			b.putInt("id", id);

			b = request(6, b);
			if (b != null) {
				ret = new PushData(b);
			}

		}

		return ret;
	}

	/**
	 * showNotify is stored under the key isIncludeFile, and only when the message already has a
	 * data bundle.
	 */
	public void handlePushDataFile(int dataid, boolean showNotify, String pkg) {
		CmdMessage m = new CmdMessage(7);
		m.putInt("dataid", dataid);
		if(m.data != null) {
			m.data.putBoolean("isIncludeFile", showNotify);
		}
		m.putString("pkg", pkg);

		sendCmd(m);
	}

	public void setDownloadListener(DownloadProgressListener l) {
		downloadListener = l;
	}

	public void reportPushData(PushData pd, String pkg) {
		CmdMessage m = new CmdMessage(9);
		// The payload starts from pd's bundle, with pkg added afterwards, so pd must not be null.
		m.setData(pd.getBundle());
		m.putString("pkg", pkg);

		sendCmd(m);

	}

	public void reportKeyValue(String key, String value) {
		CmdMessage m = new CmdMessage(5);
		m.putString("key", key);
		m.putString("value", value);
		sendCmd(m);
	}

	public void reportPackageList(List infos) {
		CmdMessage m = new CmdMessage(10);
		ArrayList<Bundle> b = new ArrayList();
		// Every element must be a PushBundle, since the unchecked cast throws ClassCastException
		// for anything else. Each element becomes one bundle under the list key.
		for (PushBundle info : (List<PushBundle>)infos) {
			Bundle unit = new Bundle();
			unit.putString("pkg", info.packageName);
			unit.putInt("apkcode", info.apkCode);
			unit.putInt("vid", info.versionId);
			unit.putString("channel", info.channelCode);

			b.add(unit);
		}

		m.data.putParcelableArrayList("list", b);
		sendCmd(m);
	}

	public DeviceInfo getControllerInfo(String deviceName) {
		if (deviceName == null || !isServiceEnable()) {
			return null;
		}

		Bundle data = new Bundle();
		data.putString("deviceName", deviceName);
		data.putString("pkg", mContext.getPackageName());

		Bundle result = request(19, data);
		if (result != null) {
			return new DeviceInfo(result);
		}

		return null;
	}

	public void setControllerInfoListener(KeymapManager.KeymapLoadCallback callback) {
		controllerInfoListener = callback;
	}

	/**
	 * Sends request 18 with no argument bundle and returns the gid from the reply, or null if
	 * there is no reply.
	 */
	public String getGid() {
		Bundle ret = request(18, null);
		if (ret != null) {
			return ret.getString("gid");
		}
		return null;
	}

	public void startCheckPushData(String pkg, String gid) {
		CmdMessage msg = new CmdMessage(12);
		msg.putString("pkg", pkg);
		msg.putString("gid", gid);

		sendCmd(msg);
	}

	public PushPkgUnit getPkgUnit(String pkg) {
		Bundle bundle = new Bundle();
		bundle.putString("pkg", pkg);
		// Only the first bundle of the reply is used; an empty or missing reply gives null.
		Bundle[] bundles = requestArray(14, bundle);
		if (bundles != null && bundles.length > 0) {
			return new PushPkgUnit(mContext, bundles[0]);
		}
		return null;

	}

	public PushData getGameInstallMsg() {
		if (isServiceEnable()) {
			Bundle bundle = new Bundle();
			bundle.putString("pkg", mContext.getPackageName());

			bundle = request(20, bundle);

			PushData pushData = null;
			if (bundle != null) {
				pushData = new PushData(bundle);
			}
			return pushData;

		}
		return null;
	}

	public void cancelPkgTask(String pkg) {
		CmdMessage msg = new CmdMessage(15);
		msg.putString("pkg", pkg);
		sendCmd(msg);
	}

	@Override
	protected void onCmdReply(CmdMessage cmdMessage) {
		super.onCmdReply(cmdMessage);
		// Code 2 reports a download state change: the reply is parsed as a DownloadFileTask and
		// passed on only when it has data, a pkg and a listener. Code 21 notifies the key-map
		// listener, if one is set.
		if (cmdMessage.getCmd() == 2) {
			Bundle data = cmdMessage.getData();
			if (data != null) {
				String pkg = cmdMessage.getString("pkg");
				if (pkg != null) {
					DownloadFileTask request = new DownloadFileTask(data);
					if (downloadListener != null) {
						downloadListener.onDownloadStateChanged(request.taskId, request.state,
								pkg, request);
					}
				}
			}
		}else if (cmdMessage.getCmd() == 21) {
			if(controllerInfoListener != null)
			controllerInfoListener.onKeymapLoaded();
		}
	}
	
	public void addStatItem(long pid,int op)
	{
		CmdMessage cmd = new CmdMessage(13);
		cmd.putLong("pid", pid);
		cmd.putInt("op", op);
		sendCmd(cmd);
	}

	
	/**
	 * Follows the same steps as checkPushDataState, including the int narrowing of the id and the
	 * 0 default, but is sent as request 17.
	 */
	public int getPushDataResult(PushData pushData, String pkg) {

		int result = 0;
		if (pushData != null && mContext != null) {
			if (pkg == null) {
				pkg = mContext.getPackageName();
			}

			int id = (int) pushData.id;
			Bundle b = new Bundle();
			b.putInt("id", id);
			b.putString("pkg", pkg);
			Bundle bundle = request(17, b);
			if (bundle != null) {
				result = bundle.getInt("res");
			}
		}

		return result;
	
		}

	/**
	 * data must not be null, since its id and md5 are read directly.
	 */
	public void requestPushDataDownload(PushData data, String pkg) {
		CmdMessage m = new CmdMessage(3);
		m.putLong("dataid", data.id);
		m.putString("pkg", pkg);
		m.putString("md5", data.md5);
		sendCmd(m);

	}

	public void stopPushDataDownload(PushData data, String pkg) {
		// A null data is only logged, and no stop command is sent.
		if(data==null) {
			Log.e(TAG, "Why push data is null when stop?");
		}else {
			CmdMessage m = new CmdMessage(4);
			m.putLong("dataid", data.id);
			m.putString("pkg", pkg);
			sendCmd(m);
		}
	
	}

}
