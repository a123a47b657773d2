/*
 * Runs as an Android service that polls a server for push messages for each registered package,
 * downloads their images and APKs, and turns them into notifications, while also serving client
 * commands and binder queries. The handler's MSG_DELAY_CHECK drives startCheckLoop, which calls
 * checkPkgUnit and checkAllPushData. Network results arrive in onResult: a newer server time leads
 * to reportPkgInfo, whose reply feeds handleControllerMsg, then checkPushData, and then the
 * downloads. Download callbacks in onDownloadStatus re-enter checkByType so that showNotification
 * can fire once the files are present. All paths share pushDataManager, downloadHub,
 * statisticManager and iconResId, which onCreate must set before any message, callback or binder
 * call arrives.
 */
package com.brisato.lib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.AppVersionUtil;
import com.brisato.lib.DeviceInfo;
import com.brisato.lib.controller.ControllerUtils;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制服务, 主要给接入的游戏的控制使用,也为Nibiru=类型的push提供支持
 *
 */
public class BrisatoControllerService extends CmdService implements KeymapManager.KeymapLoadCallback,
														PushStateListener, PushEventListener, RequestCallback,
														PkgEventListener, DownloadCallback {
	/**
	 * Serves as the only handler message code and also as the base for notification ids: a push
	 * with id 7 is shown under notification id 1031.
	 */
	private static final int MSG_DELAY_CHECK = 1024;
	/**
	 * Time when startCheckLoop last started a check thread; a new thread starts only after more
	 * than the current interval has passed.
	 */
	private long lastLoopCheckTime = 0;
	/**
	 * One timestamp shared by all packages, so scheduleCheck runs at most one real check per 10
	 * seconds, whichever package asks.
	 */
	private long lastPkgCheckTime = 0;
	/**
	 * Written from the check thread; statistics are flushed when it is older than 2 hours, or 3 ×
	 * intervalTime in DEBUG.
	 */
	long lastStatSaveTime = 0;
	
	private NotificationManager notificationManager;
	DownloadHub downloadHub;
	private UpdateManager updateManager;
	PushDataManager pushDataManager;
	KeymapManager keymapManager;
	StatisticManager statisticManager;
	private ControllerStub stub;
	/**
	 * Retry runnables that are still pending, kept so onDestroy can remove them from mHandler;
	 * each task removes itself when it runs, and a null list tells tasks the service is gone.
	 */
	List<Runnable> retryTasks;
	private UrlBuilder urlBuilder;
	private BrisatoConfig appConfig;
	
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the service.
	 * Because startCheckLoop re-posts MSG_DELAY_CHECK every time it runs, this one case makes up
	 * the periodic check timer.
	 */
	private Handler mHandler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
	        
			switch(msg.what) {
			case MSG_DELAY_CHECK:
				startCheckLoop();
				break;
			}
		};
	};
	
	private String TAG = BrisatoControllerService.class.getSimpleName();
	private DriverLoader driverLoader;
	
	
	/**
	 * The stub is made here so onBind can return it at once; its methods use managers that exist
	 * only after onCreate.
	 */
	public BrisatoControllerService() {
		stub = new ControllerStub(this);
	}
	
	
	
	/**
	 * 根据kv型参数转换成Intent
	 * @param content 参数内容
	 * @return Intent
	 */
	private Intent parseBrisatoIntent(String content) {
		// Stays null unless content starts with the prefix; the rest is '#'-separated key=value
		// pairs. For example "brisato=2#gameid=55#customid=9" gives op 2, gameId 55 and customId
		// 9, and any value that fails to parse keeps -1.
		Intent intent = null;
		if (content.startsWith("brisato=")) {
			long gameId = -1;
			long customId = -1;
			int op = -1;
			// Keeps only the text before the first carriage return, but only when it is not at
			// position 0.
			int pos = content.indexOf("\r");
			if (pos > 0) {
				content = content.substring(0, pos);
			}
			
			// Drops line breaks that remain, such as a lone trailing "\n" with no "\r" before it.
			content = content.replace("\r", "");
			content = content.replace("\n", "");
			String[] keyValues = content.split("#");
			
			for(String keyValue : keyValues) {
				// Splitting on "=" takes only the first two pieces, so "gameid=12=3" yields "12";
				// pairs with nothing after "=" have length 1 and are skipped.
				String[] kvArray = keyValue.split("=");
				if (kvArray.length > 1) {
					String key = kvArray[0];
					String value = kvArray[1];
					
					if (key.trim().equals("brisato")) {
						try {
							op = Integer.parseInt(value);
						} catch (Exception e) {
						}
					} else if (key.trim().equals("gameid")) {
						try {
							gameId = Long.parseLong(value);
						} catch (Exception e) {
						}
					} else if (key.trim().equals("customid")) {
						try {
							customId = Long.parseLong(value);
						} catch (Exception e) {
						}
					}
				}
			}
			
			// Returns null when no activity answers this action; showNotification then falls back
			// to other launch targets.
			intent = ControllerUtils.getActionIntent(this, "com.brisato.ui.main");
			if (intent == null) {
				return null;
			}
			intent.putExtra("op", op);
			intent.putExtra("gameId", gameId);
			intent.putExtra("customId", customId);
			
			// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older systems get NEW_TASK
			// alone.
			if (AppVersionUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		
		return intent;
	}

	 
	 
	@Override
	public void onCreate() {
		// The steps run in order: config first because pushDataManager takes version and channel
		// from it; pushDataManager before statisticManager and setIconResId, which both use it.
		super.onCreate();	
		appConfig = BrisatoConfig.getInstance();
		appConfig.loadConfig(this);
		

		// Created before any network result can arrive, because onResult adds retry tasks to this
		// list.
		retryTasks = new ArrayList<Runnable>();
		urlBuilder = new UrlBuilder();
		// The hub is cast to DownloadManager so that this service can register for download
		// progress, download results and package events.
		downloadHub = DownloadHub.getInstance(mHandler, this);
		notificationManager = (android.app.NotificationManager) this.getSystemService
				  (android.content.Context.NOTIFICATION_SERVICE);
		
		((DownloadManager)downloadHub).setDownloadListener(this);
		((DownloadManager)downloadHub).setDownloadResultListener(this);
		((DownloadManager)downloadHub).setPkgEventListener(this);
		
		pushDataManager = new PushDataManager(this);
		// The stored unit list is loaded before the version, channel and APK code for this package
		// are written into it.
		pushDataManager.loadUnitList();
		updateManager = new UpdateManager(this, this, this, true);
		
		pushDataManager.setVersionId(appConfig.classVersion, this.getPackageName());
		pushDataManager.setChannelCode(appConfig.channelCode, this.getPackageName());
		pushDataManager.setApkCode(AppVersionUtil.getApkCode(this), this.getPackageName());
		
		statisticManager = StatisticManager.getInstance(this, mHandler, pushDataManager);
		// Applies the stored icon id if it names a drawable. resolveIconResId below still replaces
		// it whenever the app icon, the app logo or the reserved msg_icon resolves.
		setIconResId(pushDataManager.getAppIconId(null));

		
		if (mHandler != null) {
			// Removing first leaves only one pending check message; the message is handled after
			// onCreate returns, when every manager is set.
			mHandler.removeMessages(MSG_DELAY_CHECK);
			mHandler.sendEmptyMessage(MSG_DELAY_CHECK);
		}
		
		keymapManager = KeymapManager.getInstance(this, mHandler);
		keymapManager.setListener(this);
		// When loading finishes, onKeymapLoaded broadcasts command 21 to listeners.
		keymapManager.loadKeymap(false);


		GlobalLog.v("BRISATO SDK SERVICE IS STARTED");
		
		try {
			// getDrawable can throw for a missing resource id; catching the error lets the service
			// start with iconResId left as it was.
			resolveIconResId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		driverLoader = new DriverLoader(this);
		driverLoader.loadDrivers();
	}
	
	/**
	 * Takes an id only when it is positive and getDrawable accepts it; a bad id throws inside the
	 * try, so the previous icon stays and nothing is saved.
	 */
	private void setIconResId(int iconResId) {
		try {
			if (iconResId <= 0) {
				return;
			}
			
			Drawable drawable = this.getResources().getDrawable(iconResId);
			if (drawable != null) {
				this.iconResId = iconResId;
				if (pushDataManager != null) {
					pushDataManager.setAppIconId(this.iconResId, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A client binding also restarts the check loop at once, replacing any pending delayed
		// check.
		if(mHandler != null){
			mHandler.removeMessages(MSG_DELAY_CHECK);
			mHandler.sendEmptyMessage(MSG_DELAY_CHECK);
		}
		// Only intents with this exact action get the stub; any other action gets null and the
		// bind fails.
		return "com.brisato.controller.service".equals(intent.getAction()) ? stub : null;
	}

	@Override
	public PushPkgUnit getPkgUnit(String pkg) {
		// With no manager, a lookup yields null, the update-time check 0 and the data check -1;
		// callers treat a negative data check as invalid.
		if (pushDataManager == null) {
			return null;
		}
		
		return pushDataManager.getPkgUnit(pkg);
	}

	@Override
	public final int checkUpdateTime(PushData pushData, String pkg) {
		if (pushDataManager == null) {
			return 0;
		}
		
		return pushDataManager.checkUpdateTime(pushData, pkg);
	}

	@Override
	public final int checkData(PushData pushData, String pkg) {
		if (pushDataManager == null) {
			return -1;
		}

		return pushDataManager.checkData(pushData, pkg);
	}

	@Override
	public final void removeData(long id, boolean isDeleteFile) {
		if (pushDataManager != null) {
			pushDataManager.removePushData(id, isDeleteFile);
		}
	}

	@Override
	public void startDownload(PushData data) {
		// Goes through startPushDownload, which skips tokens already downloading and installs at
		// once when the APK file is present.
		startPushDownload(data);
	}

	@Override
	public void stopDownload(PushData data) {
		downloadHub.cancelDownload(data);
	}

	@Override
	public final void onDownloadStatus(int type, int status, DownloadFileTask request, Bundle data) {
		// Only request types 2 (small image) and 3 (APK) are handled; big-image requests (type 4)
		// and other types are ignored here.
		if (type == 3
				|| type == 2) {
			if (request.attach == null
					|| !(request.attach instanceof PushData)) {
				return;
			}
			
			String pkg = ((PushData)request.attach).packageName;
			
			if (request != null) {
				// Listeners get a command 2 message for each progress or result event, carrying
				// the event bundle and the owning package, before any further handling.
				CmdMessage msg = new CmdMessage(2);
				msg.setData(data);
				msg.putString("pkg", pkg);
				broadcast(msg);
			}
			
			boolean isResolved = false;
			// APK results go to updateManager first; if it takes the result, push handling stops.
			if (type == 3) {
				isResolved = updateManager.handleDownloadResult(request);
			}
			
			if (isResolved) {
				return;
			}
			
			// 103 is the status logged as success. The message is re-checked for the package saved
			// in the request's "belongpkg" param, so a notification can appear now that its file
			// exists; op 7 is recorded.
			if (status == 103) {
				if (request.attach != null) {
					GlobalLog.v("DOWNLOAD FILE SUCCESS: " + request + "\n" + request.attach);
					
					checkByType((PushData)request.attach, request.getParam("belongpkg"));
					
					if (statisticManager != null) {
						statisticManager.saveOp(((PushData)request.attach).id, 7);
					}
				}
			} else if (status == -3) {			
				GlobalLog.e("DOWNLOAD FILE NO PASS VERIFY: " + request + "\n" + request.attach);
				
				if (request.attach != null) {
					// On a verification failure the stored entry is looked up by id. The first
					// failure posts a RetryDownloadTask after 5000 ms and sets verifyFailed on the
					// stored object, so later failures for that id post nothing.
					PushData originData = pushDataManager.findPushData(((PushData)request.attach).id);
					if (originData != null && !originData.verifyFailed) {
						if (originData != null && downloadHub != null) {
							if (mHandler != null) {
								mHandler.postDelayed(new RetryDownloadTask(request, originData), 5000);
							}
							originData.verifyFailed = true;
						}
					}
				}
			}
		}
	}

	
	/**
	 * Asks for the message list of a package. Type is 1 when the first reserved package is
	 * installed, 2 when only the second is, and 0 otherwise. A reserved host sends its own config
	 * version and channel; any other host sends the device id and the values stored on the unit.
	 */
	final void reportPkgInfo(String pkg) {
		PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
		if (unit == null) {
			return;
		}
		
		int type = 0;
		if (AppVersionUtil.isPackageInstalled(this.getApplicationContext(), "com.brisato")) {
			type = 1;
		} else if (AppVersionUtil.isPackageInstalled(this.getApplicationContext(), "com.brisato.play")) {
			type = 2;
		}
		
		if (unit != null && statisticManager != null) {
			if (isBrisatoPackage()) {
				downloadHub.requestControllerInfo(unit.getGid() + "", unit.getServerTime(),
					null, appConfig.classVersion, appConfig.channelCode, unit.packageName, unit.getApkCode(),
					type);
			} else {
				downloadHub.requestControllerInfo(statisticManager.getDeviceId() + "", unit.getServerTime(),
					null, unit.getVersionId(), unit.getChannelCode(), unit.packageName, unit.getApkCode(),
					type);
			}
		}
		
	}
	
	/**
	 * Handles two kinds of reply. For type 0 the body is a server timestamp; a newer one triggers
	 * reportPkgInfo. For type 1 the body goes to handleControllerMsg. On status -1 either kind is
	 * retried after 5 minutes, and any other status is ignored.
	 */
	@Override
	public final void onResult(int type, String url, int status,
			NetworkTask res) {
		if (res != null) {
			if (type == 0) {
				if (status == 0) {
					Log.v(TAG, "check controller info[" + url + "]: " + res.getWebContent());
					long serverTime = -1;
					try {
						// A body that is not a number ends handling with no retry; zero or
						// negative times are also dropped.
						serverTime = Long.parseLong(res.getWebContent());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					
					if (serverTime <= 0) {
						return;
					}
					
					String pkg = (String)res.attach;
					if(pkg != null) {
						PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
						if (unit != null) {
							// A "dayfirstreq" param of "1" stamps last_first_day with the current
							// time.
							if (res.getParam("dayfirstreq") != null && res.getParam("dayfirstreq").equals("1")) {
								unit.prefs.putLong("last_first_day", System.currentTimeMillis());
							}
							Log.v(TAG, "get controller info[" + url + "]" + ": " + " current time: " + unit.getServerTime() + " server time: " + serverTime);
							// With a stored time of 1000 and a server time of 1500, reportPkgInfo
							// runs while the unit still holds 1000, and only then is 1500 saved as
							// check_server_time. handleControllerMsg later copies that value into
							// the unit. An equal or older time does nothing.
							if (serverTime > unit.getServerTime()) {
								if (downloadHub != null) {
									reportPkgInfo(pkg);
								}
								
								unit.prefs.putLong("check_server_time", serverTime);
							}
						}
					}
					
				} else if (status == -1) {
					Log.v(TAG, "check controller info[" + url + "]: failed");
					String pkg = (String)res.attach;
					if (pkg != null) {
						if (pkg != null && mHandler != null
								&& retryTasks != null) {
							RetryCheckTask task = new RetryCheckTask(pkg);
							retryTasks.add(task);

							// 5 × 60 × 1000 = 300000 ms. The task is also kept in retryTasks so
							// onDestroy can cancel it.
							mHandler.postDelayed(task, 5 * 60 * 1000);
						}
					}
				}
			} else if (type == 1) {
				if (status == 0) {
					String pkg = (String)res.attach;
					if(pkg != null) {
						Log.v(TAG, "get controller info[" + pkg + "] succ");
						handleControllerMsg(res.getWebContent(), pkg);
					}
				} else if (status == -1) {
					String pkg = (String)res.attach;
					if(pkg != null) {
						Log.v(TAG, "get controller info[" + pkg + "] failed");
						if (pkg != null && mHandler != null
								&& retryTasks != null) {
							RetryGetTask task = new RetryGetTask(pkg);
							retryTasks.add(task);

							mHandler.postDelayed(task, 5 * 60 * 1000);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Needs both managers, the data and its package unit. If no task with the data's token is
	 * running, it downloads the APK when the file is missing, or hands an existing file to
	 * updateManager for install.
	 */
	private void startPushDownload(PushData pushData) {
		if (downloadHub == null
				|| updateManager == null) {
			Log.e(TAG, "manager is null");
			return;
		}
		
		if (pushData == null) {
			Log.e(TAG, "Push data is null");
			return;
		}
		
		PushPkgUnit unit = pushDataManager.getPkgUnit(pushData.packageName);
		if (unit == null) {
			Log.e(TAG, "start unit is null");
			return;
		}
		unit.updateDirs(this.getApplicationContext());
			
		ApkDownloadRequest startRequest = null;
		if (!downloadHub.isDownloading(pushData.getToken())) {
			GlobalLog.e("NO DOWNLOADING TASK, STOP IT PENDING AND ADD TO DOWNLOAD LIST");
			// The path is plain concatenation: filesDir "/x/files/" and id 42 give
			// "/x/files/42.apk".
			File file = new File(unit.filesDir + pushData.id + ".apk");
			if (!file.exists()) {
				// Cancels any stale task for this data before a new type 3 request with the
				// expected md5; the request carries a copy of the data.
				downloadHub.cancelDownload(pushData);
				
				startRequest = new ApkDownloadRequest(3, 
						pushData.link, 
						unit.filesDir, pushData.id+".apk", 0, pushData.md5);
				startRequest.attach = new PushData(pushData);
				startRequest.token = pushData.getToken();
				startRequest.putParam("belongpkg", this.getPackageName());
				((DownloadManager)downloadHub).startApkDownload(startRequest);
			} else {
				updateManager.installPushApk(pushData);
			}
		} else {
			GlobalLog.e("EXIST DOWNLOADING TASK, SKIP");
		}
		
	}
	
	/**
	 * Expects an object with msgCount and msgList, each item carrying id, type and optional
	 * resources. A missing msgList or a malformed item throws JSONException, which ends the whole
	 * batch.
	 */
	private void handleControllerMsg(String content, String pkg) {
		if (content == null || content.length() == 0) {
			return;
		}

		
		PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
		if (unit == null) {
			return;
		}

		try {
			JSONObject obj = new JSONObject(content);
			int msgCount = obj.optInt("msgCount");
			
			// The server time saved by onResult goes into the unit before msgCount is checked, so
			// an empty reply still moves the unit's time forward.
			long curServerTime = unit.prefs.getLong("check_server_time");
			unit.setServerTime(curServerTime);
			GlobalLog.d("SAVE SERVER TIME: " + curServerTime);
			
			if (msgCount == 0) {
				return;
			}
			
			JSONArray msgList = obj.getJSONArray("msgList");
			if (msgList == null || msgList.length() == 0) {
				return;
			}
			
			boolean hasPrevVersion = ControllerUtils.hasPreviousVersion(this);
			
			for(int i = 0; i < msgList.length(); i++) {
				JSONObject item = msgList.getJSONObject(i);
				
				String msgContent = item.optString("content");
				// id and type default to -1, so items without them are dropped below.
				long msgId = item.optLong("id", -1);
				long imgId = item.optLong("imgid", -1);
				String title = item.optString("title");
				int msgType = item.optInt("type", -1);
				String hyperUrl = item.optString("url");
				String pkgName = item.optString("packagename");
				int versionId = item.optInt("version");
				int resUpdate = item.optInt("resupdate", 0);
				long bigImgId = item.optLong("bigimgid", -1);
				String fullContent = item.optString("fullcontent");
				String md5ImgId = item.optString("md5imgid");
				String md5BigImgId = item.optString("md5bigimgid");
				String md5FileName = item.optString("md5filename");
				// A missing field gives an empty string, which fails to parse and leaves
				// expireTime 0, meaning no expiry. With expiretime 5000, any current time above
				// 5000 skips the item.
				String expireTimeStr = item.optString("expiretime");
				long expireTime = 0;
				if (expireTimeStr != null) {
					try {
						expireTime = Long.parseLong(expireTimeStr);
						if (expireTime > 0) {
							if (System.currentTimeMillis() > expireTime) {
								continue;
							}
						}
					} catch (Exception e) {
					}
				}
				
				if (msgId < 0 || msgType < 0) {
					continue;
				}
				
				// A target package shorter than 3 characters, including empty, falls back to the
				// package that made the request.
				if (pkgName == null || pkgName.length() < 3) {
					pkgName = pkg;
				}
				
				int resultType = msgType;
				
				// When a previous version exists and this host is not a reserved package, items of
				// types 2 to 6 that target a reserved package are skipped.
				if (hasPrevVersion
						&& !isBrisatoPackage()
						&& (TextUtils.equals(pkgName, "com.brisato") || TextUtils.equals(pkgName, "com.brisato.play"))
						&& (resultType == 3 
						|| resultType == 2 
						|| resultType == 5
						|| resultType == 6
						|| resultType == 4)) {
					GlobalLog.e("DO NOT ACCEPT INSTALL BRISATO MSG WHEN HAS A PREVIOUS VERSION FOR NON-BRISATO");
					continue;
				}
			
				// Looks up the id within this package: an unknown id is stored as new, and a known
				// one is updated in place, so a repeated id refreshes the entry and never makes a
				// copy. resupdate 1 forces the images to download again.
				PushData dataInfo = pushDataManager.getPushData(msgId, pkg);
				if (dataInfo == null) {
					dataInfo = new PushData(msgId, resultType, imgId,
							bigImgId, title, msgContent,
							hyperUrl, pkgName, versionId,
							fullContent, md5ImgId, md5BigImgId, md5FileName,
							expireTime, pkg);
					dataInfo.resUpdate = resUpdate == 1;
					pushDataManager.addPushData(dataInfo, pkg);
					GlobalLog.e("MSG SAVE PUSH DATA: " + dataInfo);
				} else {
					dataInfo.update(resultType, imgId,
							bigImgId, title, msgContent,
							hyperUrl, pkgName, versionId,
							fullContent, md5ImgId, md5BigImgId,
							md5FileName, expireTime, pkg);
					dataInfo.resUpdate = resUpdate == 1;
					
					GlobalLog.e("MSG UPDATE PUSH DATA: " + dataInfo);
					pushDataManager.updatePushData(dataInfo, pkg);
				}
				
				GlobalLog.e("MSG HANDLE PUSH DATA: " + dataInfo);
				// Each item is checked as soon as it is stored; the result is not used here.
				checkPushData(dataInfo, pkg);
			}
			
			// Sets the same saved time again after the loop.
			unit.setServerTime(curServerTime);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * True when this app's own package is either of the two reserved names.
	 */
	private boolean isBrisatoPackage() {
		return TextUtils.equals(this.getPackageName(), "com.brisato")
				|| TextUtils.equals(this.getPackageName(), "com.brisato.play");
	}
	
	/**
	 * -1 means not yet resolved; showNotification tries to resolve it again while it is negative.
	 */
	private int iconResId = -1;
	/**
	 * Tries, in order: the "msg_icon" drawable (reserved hosts only), the app icon, the app logo,
	 * then the first of four drawable names. The platform star is the last fallback when nothing
	 * has set a positive id. getDrawable may throw, and the error goes to the caller.
	 */
	private void resolveIconResId() throws Exception {
		if (this.isBrisatoPackage()) {
			int id = this.getResources().getIdentifier("msg_icon", "drawable", this.getPackageName());
			if (id > 0) {
				this.iconResId = id;
				return;
			}
		}
		
		Drawable drawable = this.getApplicationInfo().icon == 0 ? null : this.getResources().getDrawable(this.getApplicationInfo().icon);
		if (drawable != null) {
			this.iconResId = this.getApplicationInfo().icon;
			return;
		}
		
		drawable = this.getApplicationInfo().logo == 0 ? null : this.getResources().getDrawable(this.getApplicationInfo().logo);
		if (drawable != null) {
			this.iconResId = this.getApplicationInfo().logo;
			return;
		}
		
		String[] iconStr = new String[] {"msg_icon", "icon", "logo", "ic_launcher"};
		for(String ic : iconStr) {
			int id = this.getResources().getIdentifier(ic, "drawable", this.getPackageName());
			if (id > 0) {
				this.iconResId = id;
				break;
			}
		}
		
		if (iconResId <= 0) {
			iconResId = android.R.drawable.btn_star_big_on;
		}
	}
	
	/**
	 * Returns whether a notification was shown. Expired entries are removed with their files. Once
	 * imgDir and filesDir exist, missing images are requested, or all images when resUpdate is
	 * set. For types 3 to 6, the APK is requested when the hub allows it. checkByType then runs
	 * whether or not downloads started; missing files just make it return false until
	 * onDownloadStatus re-checks.
	 */
	private boolean checkPushData(PushData dataInfo, String pkg) {
		if (dataInfo == null) {
			return false;
		}
		
		GlobalLog.v("CHECK PUSH DATA: " + dataInfo + " FOR PKG: " + pkg);
		//check whether expire
		if (dataInfo.expireTime > 0) {
			long currentTime = System.currentTimeMillis();
			if (currentTime > dataInfo.expireTime) {
				GlobalLog.v("DELETE EXPIRE PUSH DATA: " + dataInfo);
				pushDataManager.removePushData(dataInfo.id, true);
				return false;
			}
		}
		
		boolean canDownload = false;
		
		if (pkg != null) {
			PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
			if (unit != null) {
				unit.updateDirs(this);
				
				File file = new File(unit.imgDir);
				// If either directory can't be made, nothing is downloaded, but checkByType still
				// runs at the end.
				if (!file.exists() && !file.mkdirs()) {
					Log.e(TAG, "CANNOT CRAEATE FOLDER: " + unit.imgDir);
				} else {
					file = new File(unit.filesDir);
					if (!file.exists() && !file.mkdirs()) {
						Log.e(TAG, "CANNOT CRAEATE FOLDER: " + unit.filesDir);
					} else {
						canDownload = true;
					}
				}
			}
		}
		
		if (canDownload) {
			PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
			if (unit == null) {
				return false;
			}
			unit.updateDirs(this.getApplicationContext());
		
			//req img
			if (dataInfo.imageId > 0) {
				// For example imgDir plus imageId 12 gives a file named "12.png" in that
				// directory.
				File file = new File(unit.imgDir + dataInfo.imageId + ".png");
				if (!file.exists() || dataInfo.resUpdate) {
					GlobalLog.v("img download: " + file.exists() + " " + dataInfo.resUpdate);
					
					DownloadFileTask req = new DownloadFileTask(2, 
							urlBuilder.buildUrl(2)
							+ "?imgid=" + dataInfo.imageId, 
							unit.imgDir, dataInfo.imageId+".png", 0, dataInfo.md5ImgId);
					req.attach = dataInfo;
					req.token = dataInfo.buildToken(false);
					req.putParam("belongpkg", pkg);
					((DownloadManager)downloadHub).startDownload(req, false);
				}
			}
			//req big img
			if (dataInfo.bigImageId > 0) {
				File file = new File(unit.bigImgDir + dataInfo.bigImageId + ".png");
				if (!file.exists() || dataInfo.resUpdate) {
					GlobalLog.v("big img download: " + file.exists() + " " + dataInfo.resUpdate);
					
					DownloadFileTask req = new DownloadFileTask(4, 
							urlBuilder.buildUrl(4) + 
							"?imgid=" + dataInfo.bigImageId,
							unit.bigImgDir, dataInfo.bigImageId+".png", 0, dataInfo.md5BigImgId);
					req.attach = dataInfo;
					req.token = dataInfo.buildToken(true);
					req.putParam("belongpkg", pkg);
					((DownloadManager)downloadHub).startDownload(req, false);
				}
			}
			
			//req apk
			if ((dataInfo.type == 3 
					|| dataInfo.type == 6 
					|| dataInfo.type == 5
					|| dataInfo.type == 4)
					&& DownloadHub.isDownloadAllowed(this)) {
				if (dataInfo.type == 5
						|| dataInfo.type == 4){
					if (pushDataManager != null) {
						// For types 4 and 5 a negative data check drops the entry and its files
						// before any APK request.
						int checkResult = pushDataManager.checkData(dataInfo, pkg);
						if (checkResult < 0) {
							pushDataManager.removePushData(dataInfo.id, true);
							return false;
						}
					}
				}
				
				PushPkgUnit startUnit = pushDataManager.getPkgUnit(pkg);
				if (startUnit == null) {
					Log.e(TAG, "start unit is null");
				} else {
					startUnit.updateDirs(this.getApplicationContext());
					File apkFile = new File(startUnit.filesDir + dataInfo.id + ".apk");
					if (!apkFile.exists()) {
						ApkDownloadRequest startRequest = new ApkDownloadRequest(3, 
								dataInfo.link, 
								startUnit.filesDir, dataInfo.id+".apk", 0, dataInfo.md5);
						startRequest.attach = new PushData(dataInfo);
						startRequest.token = dataInfo.getToken();
						startRequest.putParam("belongpkg", pkg);
						((DownloadManager)downloadHub).startApkDownload(startRequest);
					}
				}
			}
		}
	
		return checkByType(dataInfo, pkg);
		
	}
	
	/**
	 * Types 1, 2, 4 and 5 need the image, and type 3 needs both image and APK, before
	 * showNotification runs. Type 6 clears the unit's push data and returns false, as does any
	 * other type.
	 */
	private boolean checkByType(PushData dataInfo, String pkg) {
		boolean ret = false;
		
		PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
		if (unit == null) {
			return false;
		}
		
		switch (dataInfo.type) {
		case 1:
			//check img exist
			if (unit.hasImage(dataInfo)) {
				ret = showNotification(dataInfo, pkg);
			}
			break;
		case 2:
			//check img exist
			if (unit.hasImage(dataInfo)) {
				ret = showNotification(dataInfo, pkg);
			} else {
				// Only logs the image state and whether a task with the "download:" + id key
				// exists; nothing is retried.
				GlobalLog.e("check img: " + unit.hasImage(dataInfo) + " is download: " + downloadHub.hasTask("download:" + dataInfo.id));
			}
			break;
		case 3:
			//check img exist
			if (unit.hasImage(dataInfo)
				&& unit.hasApk(dataInfo)) {
				ret = showNotification(dataInfo, pkg);
			}
			break;
		case 4:
			if (unit.hasImage(dataInfo)) {
				ret = showNotification(dataInfo, pkg);
			}
			break;
		case 5:
			if (unit.hasImage(dataInfo)) {
				ret = showNotification(dataInfo, pkg);
			}
			break;
		case 6:
			unit.cleanPushData();
			break;
		}
		
		return ret;
	}
	
	/**
	 * Stops when the data check or update-time check is negative, when the message has a big
	 * image, or on API below 11. Big-image messages never get a notification here.
	 */
	private boolean showNotification(PushData dataInfo, String pkg) {
		GlobalLog.v("Prepare generate notification: " + dataInfo);
		
		if (pkg == null) {
			pkg = this.getPackageName();
		}
		
		PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
		if(unit == null){
			return false;
		}
		
		if (pushDataManager.checkData(dataInfo, pkg) < 0) {
			return false;
		}
		
		int updateCheck = pushDataManager.checkUpdateTime(dataInfo, pkg);
		if (updateCheck < 0) {
			return false;
		}
		
		if (dataInfo.bigImageId > 0) {
			GlobalLog.v("NOT GEN NOTIFICATION DUE TO BIG IMG FROM PKG: " + pkg);
			return false;
		}
		
		if (AppVersionUtil.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			return false;
		}
		
		if (iconResId < 0) {
			try {
				resolveIconResId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
				
		// The same channel id "brisato_push", named with the app label, is created before each
		// notification on API 26 and later.
		Notification.Builder builder = new Notification.Builder(this)
				  	.setContentTitle(dataInfo.title)
				  	.setContentText(dataInfo.content)
				  	.setAutoCancel(true);
		if (AppVersionUtil.getSdkVersion() >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("brisato_push",
					getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("brisato_push");
		}
		
		if (iconResId > 0) {
			builder.setSmallIcon(iconResId);
		} 
		
		if (dataInfo.imageId > 0) {
			File file = new File(unit.imgDir + dataInfo.imageId + ".png");
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Decoding with inJustDecodeBounds reads only the image size; the bitmap is then
				// decoded in full. A file that won't decode is deleted, and the notification goes
				// out without a large icon.
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				
				options.inSampleSize = 0;
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null) {
					file.delete();
				} else {
					builder.setLargeIcon(bitmap);
				}
			}
		}
		
		Notification notification = null;
		PendingIntent pendingIntent = null;
		// The current milliseconds modulo Integer.MAX_VALUE always fit a non-negative int, so
		// notifications built in different milliseconds get separate PendingIntents.
		int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
		
		// A type 1 message opens its link when the link is longer than 5 characters (op 3).
		// Otherwise it tries the parsed launchAction, then the main activity when the package is
		// this app, then the package's launcher intent (op 5). Every other type sends a broadcast
		// limited to this app's own package.
		if (dataInfo.type == 1) {
			if (dataInfo.link != null
					&& dataInfo.link.length() > 5) {
				Uri uri = Uri.parse(dataInfo.link);  
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra("package", pkg);
				pendingIntent = PendingIntent.getActivity(this, requestCode, mIntent, PendingIntent.FLAG_IMMUTABLE);
				addStatItem(dataInfo.id, 3);
			} else {
				//brisato intent
				Intent intent = null;
				String launchAction = dataInfo.launchAction;
				if (launchAction != null && launchAction.length() > 3) {
					// Lowercased first, so the parser's lowercase keys match whatever case the
					// server used.
					launchAction = launchAction.toLowerCase();
					intent = parseBrisatoIntent(launchAction);
					if (intent != null) {
						pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
					}
				}
				
				//start own app
				if (intent == null) {
					if (pkg != null && TextUtils.equals(pkg, this.getPackageName())) {
						intent = ControllerUtils.getActionIntent(this, "com.brisato.ui.main");
					}
					
					if (intent != null) {
						pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
					}
				}
				
				if (intent == null) {
					try {
						// Throws NameNotFoundException when the package is not installed; it is
						// caught, pendingIntent stays null, and the entry is dropped below.
						ApplicationInfo appInfo = getPackageManager().getPackageInfo(pkg, 0).applicationInfo;
						String pkgName = appInfo.packageName;
						intent = getPackageManager().getLaunchIntentForPackage( pkgName );
						if (intent != null) {
							intent.putExtra("package", pkg);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pendingIntent = PendingIntent.getActivity( this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE); 
							addStatItem(dataInfo.id, 5);
						}
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		} else {
			Intent intent = new Intent("com.brisato.push.notification");
			intent.setPackage(this.getPackageName());
			intent.putExtra("data", dataInfo.getBundle());
			intent.putExtra("game_package", pkg);
			intent.putExtra("package", this.getPackageName());
			
			GlobalLog.i("SEND MSG ACTION: " + pkg);
			
			pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		}
		
		// Types 4 and 5 stay stored after being shown. Other types are removed without deleting
		// files, and op 0 is recorded, even if no intent is found after all.
		if (dataInfo.type != 5
				&& dataInfo.type != 4) {
			pushDataManager.removePushData(dataInfo.id, false);
			if(statisticManager != null){
				statisticManager.saveOp(dataInfo.id, 0);
			}
		}
		
		// With no target to open, the entry is removed together with its files and nothing is
		// shown.
		if (pendingIntent == null) {
			pushDataManager.removePushData(dataInfo.id, true);
			return false;
		} else {
			builder.setContentIntent(pendingIntent);
		}
		
		// Cancelling and then posting under the same id, 1024 plus the push id, replaces any
		// earlier notification for this message. getNotification serves systems older than API 16.
		notificationManager.cancel((int)(MSG_DELAY_CHECK + dataInfo.id)); 
		if (AppVersionUtil.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
			notificationManager.notify((int)(MSG_DELAY_CHECK + dataInfo.id), notification); 
		} else {
			notification = builder.build();
			notificationManager.notify((int)(MSG_DELAY_CHECK + dataInfo.id), notification); 
		}
		
		return true;
	}


	/**
	 * Dispatches client commands by number; "pkg" is read once for all of them and may be null.
	 */
	@Override
	protected final void onMessage(CmdMessage msg) {
		super.onMessage(msg);
		
		String pkg = msg.getString("pkg");
		
		switch (msg.getCmd()) {
		case 3:
			long id = msg.getLong("dataid");
			// The id -255 requests a driver download 20 seconds later, if an md5 was sent and no
			// task with that key exists yet; no push data is looked up.
			if (id == -255) {
				if (downloadHub != null) {
					final String md5 = msg.getString("md5");
					if (md5 != null) {
						if (mHandler != null) {
							mHandler.postDelayed(new Runnable() {
								public void run() {
									NetworkTask req = downloadHub.getTask("download:brisato");
									if (req == null) {
										GlobalLog.v("req download brisato driver");
										downloadHub.downloadDriver(BrisatoControllerService.this,
												pushDataManager.getChannelCode(null),
												md5);
									}
								}
							}, 20000);
						}
					}
				}
				return;
			}
			
			PushData startData = pushDataManager.findPushData(id);
			startPushDownload(startData);
			break;
		case 4:
			long stopId = msg.getLong("dataid");
			PushData stopData = pushDataManager.findPushData(stopId);
			stopDownload(stopData);
			
			if (statisticManager != null && stopData != null) {
				statisticManager.saveOp(stopData.getId(), 8);
			}
			break;
		case 7:
			// This command reads dataid as an int, while commands 3 and 4 read it as a long.
			int dataId = msg.getInt("dataid");
			boolean isDeleteFile = false;
			if (msg.data != null) {
				isDeleteFile = msg.data.getBoolean("isIncludeFile");
			}
			if (pushDataManager != null) {
				pushDataManager.removePushData(dataId, isDeleteFile);	
			}
			break;
		case 9:
			PushData singlePushData = new PushData(msg.getBundle());
			pushDataManager.updatePushData(singlePushData, pkg);
			break;
			
		case 10:
			// The "list" bundles are turned into PushBundle objects and replace the unit set in
			// one call.
			Bundle listData = msg.data;
			if (listData != null) {
				List<Bundle> list = listData.getParcelableArrayList("list");
				List<PushBundle> pushList = new ArrayList<PushBundle>();
				
				for(Bundle bundle : list) {
					pushList.add(new PushBundle(bundle));
				}
				
				if (pushDataManager != null) {
					pushDataManager.updateUnits(pushList);	
				}
			}
			break;
		case 11:
			if (pushDataManager != null) {
				pushDataManager.removePackage(pkg);
			}
			break;
		case 12:
			if (statisticManager != null) {
				Log.v(TAG, "PREPARE CHECK UNIT: " + pkg);
				String gid = msg.getString("gid");
				// A missing gid is stored as "-1", which checkPkgUnit treats as unknown: it
				// reports the unit and uses the device id.
				if (gid == null || gid.length() == 0) {
					gid = "-1";
				}
				
				if (pkg != null) {
					pushDataManager.addPackage(pkg, gid);
					scheduleCheck(pkg);
				}
				
				if (keymapManager != null) {
					keymapManager.loadKeymap(false);
				}
			}
			break;
		case 13:
			long pushId = msg.getLong("pid");
			int op = msg.getInt("op");
			if (statisticManager != null) {
				statisticManager.saveOp(pushId, op);
			}
			break;
		case 15:
			if (pkg != null && pushDataManager != null) {
				pushDataManager.removePackageData(pkg);
			}
			break;
		case 5:
			String key = msg.getString("key");
			String value = msg.getString("value");
			// Applies one setting: "channel" sets the package's channel, "icon" goes through
			// setIconResId, and "class" sets the version id. A number that fails to parse is
			// caught and ignored.
			if (key != null
					&& value != null) {
				if (pushDataManager != null) {
					try {
						if (key.equals("channel")) {
							pushDataManager.setChannelCode(value, pkg);
						} else if (key.equals("icon")) {
							setIconResId(Integer.parseInt(value));
						} else if (key.equals("class")) {
							int versionVal = Integer.parseInt(value);
							pushDataManager.setVersionId(versionVal, pkg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Runs on the handler thread. When AppVersionUtil.isInHourRange(7, 23) is false and DEBUG is
	 * off, it returns without posting a new message, so the loop stays stopped until onCreate or
	 * onBind sends MSG_DELAY_CHECK again.
	 */
	public final void startCheckLoop() {
		if (mHandler == null) {
			return;
		}
		
		mHandler.removeMessages(MSG_DELAY_CHECK);
		
		if (!AppVersionUtil.isInHourRange(7, 23)
				&& !appConfig.DEBUG) {
			GlobalLog.w("Current time is not in 7AM to 10PM, don't check push message");
			Log.v(TAG, "CONTROLLER INFO FAILED DUE TO TIME LIMIT");
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		
		long interval = appConfig.forceCheckTime;
		
		// With only one registered unit the throttle falls from forceCheckTime to 10 seconds.
		if (pushDataManager.getAllUnits().size() == 1) {
			interval = 10 * 1000;
		}
		
		if (currentTime - lastLoopCheckTime > interval) {
			// Checks off the handler thread, 15 seconds apart. A reserved host checks every unit;
			// any other host checks only its own package.
			new Thread("check-thread") {
				public void run() {
					for (PushPkgUnit unit : pushDataManager.getAllUnits()) {
						if (unit != null && statisticManager != null) {
							if (downloadHub != null){
								if (BrisatoControllerService.this.isBrisatoPackage()
										|| TextUtils.equals(unit.packageName, BrisatoControllerService.this.getPackageName())) {
									checkPkgUnit(unit, false);
									checkAllPushData(unit.packageName);
									try {
										Thread.sleep(15 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					
					long interval = 2 * 60 * 60 * 1000;
					if (appConfig.DEBUG) {
						interval = 3 * appConfig.intervalTime;
					}
					
					long curSaveStatTime = System.currentTimeMillis();
					if (statisticManager != null) {
						if (curSaveStatTime - lastStatSaveTime > interval) {
							lastStatSaveTime = System.currentTimeMillis();
							statisticManager.flushStat();
						}
					}
					
					GlobalLog.v("check all push data");
				}
			}
			.start();
			
			// Stamped when the thread starts, not when it ends, so a slow round does not push back
			// the next one.
			lastLoopCheckTime = System.currentTimeMillis();
		}

		// Re-posting after intervalTime is what keeps the loop periodic.
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_CHECK, 
				appConfig.intervalTime);
	}
	
	/**
	 * Checks one package at once on the caller's thread, with sync set true. It shares the
	 * 10-second throttle and hour limit, and it also restarts the periodic loop.
	 */
	public final void scheduleCheck(final String pkg) {
		if (mHandler == null) {
			return;
		}
		
		mHandler.removeMessages(MSG_DELAY_CHECK);
		
		if (!AppVersionUtil.isInHourRange(7, 23)
				&& !appConfig.DEBUG) {
			GlobalLog.w("Current time is not in 7AM to 10PM, don't check push message");
			Log.v(TAG, "CONTROLLER INFO FAILED DUE TO TIME LIMIT");
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		
		long interval = 10 * 1000;
		
		if (currentTime - lastPkgCheckTime > interval) {
			PushPkgUnit unit = pushDataManager.getPkgUnit(pkg);
			// Returning here also skips the re-post below, so the periodic loop waits for another
			// trigger.
			if (unit == null || statisticManager == null || downloadHub == null) {
				return;
			}
			
			checkPkgUnit(unit, true);
			lastPkgCheckTime = System.currentTimeMillis();
			
			GlobalLog.v("check all push data");
			
			checkAllPushData(pkg);
		}

		mHandler.sendEmptyMessageDelayed(MSG_DELAY_CHECK, 
				appConfig.intervalTime);
	}
	
	/**
	 * Reloads the package's data and removes old files before walking the list. It stops once two
	 * entries have shown notifications: if the 2nd and 4th of 5 succeed, the 5th waits for the
	 * next round.
	 */
	final void checkAllPushData(String pkg) {
		pushDataManager.loadPackage(pkg);
		pushDataManager.cleanOldFiles(pkg);
		List<PushData> checkList = pushDataManager.getPackageDataList(pkg);
		
		GlobalLog.d("=========== start check pkg unit: " + pkg + " ============");
		GlobalLog.d("All PKG UNITS: " + pushDataManager.pkgUnits.size());
		GlobalLog.d("PKG UNIT SIZE: " + checkList.size());
		int downloadCount = 0;
		for (PushData dataInfo : checkList) {
			GlobalLog.d("CHECK DATA: " + dataInfo);
			boolean downloaded = checkPushData(dataInfo, pkg);
			if (downloaded) {
				downloadCount ++;
			}
			
			if (downloadCount >= 2) {
				break;
			}
		}
		
		GlobalLog.d("======================================================");
	}
	
	/**
	 * An unset gid (empty, "-1" or "null") makes the unit get reported and the device id get used
	 * instead. This app's own package always uses the device id and also requests statistics.
	 * apkCode is the installed version of the checked package.
	 */
	final void checkPkgUnit(PushPkgUnit unit, boolean sync) {
		if (unit == null || statisticManager == null) {
			return;
		}
		
		String gid = unit.getGid();
		
		if (gid == null || gid.length() == 0 || gid.equals("-1") || gid.equals("null")) {
			statisticManager.reportUnit(unit);
			gid = statisticManager.getDeviceId();
		} 
		
		if (TextUtils.equals(unit.packageName, this.getPackageName())) {
			gid = statisticManager.getDeviceId();
			statisticManager.requestStat();
		}
		
		int apkCode = AppVersionUtil.getPackageVersionCode(this, unit.packageName);
		int type = 0;
		if (AppVersionUtil.isPackageInstalled(this.getApplicationContext(), "com.brisato")) {
			type = 1;
		} else if (AppVersionUtil.isPackageInstalled(this.getApplicationContext(), "com.brisato.play")) {
			type = 2;
		}
		
		if (isBrisatoPackage()) {
			downloadHub.checkControllerInfo(gid + "", unit.getServerTime(),
					unit.packageName, null,
					appConfig.classVersion, appConfig.channelCode, apkCode, sync, type);
			Log.v(TAG, "check controller information[N]: " + gid + "|" + unit.getServerTime() + "|"  + unit.packageName + "|"  +
					appConfig.classVersion + "|"  + appConfig.channelCode+ "|"  + apkCode+ "|"  + sync+ "|"  + type);
		} else {
			downloadHub.checkControllerInfo(gid + "", unit.getServerTime(),
					unit.packageName, null ,
					unit.getVersionId(), unit.getChannelCode(), apkCode, sync, type);
			Log.v(TAG, "check controller information2[C]: " + gid + "|" + unit.getServerTime() + 
					"|"  + unit.packageName + "|"  + unit.getVersionId() + "|"  + unit.getChannelCode() + "|"  + apkCode+ "|"  + sync+ "|"  + type);
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each manager is released; some are set to null so later callbacks and retry tasks see
		// them as gone.
		if (downloadHub != null) {
			downloadHub.release();
			downloadHub = null;
		}
		
		if (updateManager != null) {
			updateManager.exit();
		}
		
		if (pushDataManager != null) {
			pushDataManager.saveUnitList();
		}
		
		if (keymapManager != null) {
			keymapManager.exit();
			keymapManager = null;
		}
		
		if (statisticManager != null) {
			statisticManager.exit();
			statisticManager = null;
		}
		
		// Removes retry tasks still queued. Setting the list to null makes any task already
		// running stop at its first check.
		if (retryTasks != null
				&& mHandler != null) {
			for (Runnable task : retryTasks) {
				if (task != null) {
					mHandler.removeCallbacks(task);
				}
			}
			
			retryTasks.clear();
			retryTasks = null;
		}
		
		// A reserved host starts the service again right after it is destroyed.
		if (TextUtils.equals(this.getPackageName(), "com.brisato")
				|| TextUtils.equals(this.getPackageName(), "com.brisato.play")) {
			super.startService(new Intent(this, BrisatoControllerService.class));
		}
	}

	@Override
	public final void onKeymapLoaded() {
		// Command 21 tells listeners that the keymap is ready.
		this.broadcast(new CmdMessage(21));
	}

	@Override
	public final void removePackageData(String pkg) {
		if (pushDataManager != null) {
			pushDataManager.removePackageData(pkg);
		}
	}
	
	/**
	 * Posted 5 minutes after a failed time check. It removes itself from retryTasks, does nothing
	 * if the package is no longer registered, and then calls scheduleCheck, which is still subject
	 * to the 10-second throttle and the hour limit.
	 */
	final class RetryCheckTask implements Runnable {
		private String pkg;
		private BrisatoControllerService owner;
		
		public RetryCheckTask(String pkg) {
			owner = BrisatoControllerService.this;
			this.pkg = pkg;
		}
		
		@Override
		public void run() {
			if (owner.retryTasks == null
					|| owner.pushDataManager == null) {
				return;
			}

			if (owner.retryTasks != null) {
				owner.retryTasks.remove(this);
			}
			
			if(pkg == null
					|| owner.pushDataManager.getPkgUnit(pkg) == null){
				return;
			}
			
			Log.v(TAG, "retry check controller info[" + pkg + "]");
			
			owner.scheduleCheck(pkg);
			
		}
		
	}
	
	/**
	 * Posted 5 minutes after a failed message-list request. It removes itself, does nothing if the
	 * package is unregistered, and then asks again through reportPkgInfo.
	 */
	final class RetryGetTask implements Runnable {
		private String pkg;
		private BrisatoControllerService owner;
		
		public RetryGetTask(String pkg) {
			owner = BrisatoControllerService.this;
			this.pkg = pkg;
		}
		
		@Override
		public void run() {
			if (owner.retryTasks == null
					|| owner.pushDataManager == null) {
				return;
			}

			if (owner.retryTasks != null) {
				owner.retryTasks.remove(this);
			}
			
			if(pkg == null
					|| owner.pushDataManager.getPkgUnit(pkg) == null){
				return;
			}
			
			Log.v(TAG, "retry get controller info[" + pkg + "]");
			
			owner.reportPkgInfo(pkg);
			
		}
		
	}
	
	/**
	 * Holds a copy of a download request whose file failed verification, and attaches to the
	 * passed request a copy of the push data with verifyFailed set.
	 */
	final class RetryDownloadTask implements Runnable {
		private BrisatoControllerService owner;
		private boolean apkRequest = false;
		private DownloadFileTask request;
		
		public RetryDownloadTask(DownloadFileTask request, PushData dataInfo) {
			owner = BrisatoControllerService.this;
			
			if (request instanceof DownloadFileTask) {
				this.request = new DownloadFileTask(request);
				apkRequest = false;
			} else if (request instanceof ApkDownloadRequest) {
				this.request =  new ApkDownloadRequest((ApkDownloadRequest)request);
				apkRequest = true;
			}
			
			PushData failedData = new PushData(dataInfo);
			failedData.verifyFailed = true;
			request.attach = failedData;
		}
		
		@Override
		public void run() {
			// the copied request is kept but not sent again
		}
		
	}

	/**
	 * Records an op code for a push id, but only while statistics are available.
	 */
	@Override
	public void addStatItem(long id, int opType) {
		if (statisticManager != null) {
			statisticManager.saveOp(id, opType);
		}
	}
	
	/**
	 * Binder handed to clients by onBind; its methods read the service's managers through owner.
	 */
	final class ControllerStub extends CmdServiceStub {
		private BrisatoControllerService owner;
		
		public ControllerStub(CmdService cmdService) {
			super(cmdService);
			owner = BrisatoControllerService.this;
		}
		
		/**
		 * After registering, it runs a synchronous check of this app's own package on the binder
		 * call's thread.
		 */
		@Override
		public void registerListener(BrisatoCmdServiceListener listener)
				throws RemoteException {
			super.registerListener(listener);
			
			PushPkgUnit unit = owner.pushDataManager.getPkgUnit(owner.getPackageName());
			if (unit != null) {
				owner.checkPkgUnit(unit, true);
			}
		}
		
		@Override
		public Bundle execute(int op, Bundle arg) throws RemoteException {
			Bundle result = null;
			String pkg = arg.getString("pkg");
			
			switch (op) {
			case 16: {
				PushData dataInfo = null;
				int versionCheck = 0;
				
				if (owner.pushDataManager == null) {
					result = null;
					break;
				}
				
				result = new Bundle();
				
				int dataId = arg.getInt("id");
				dataInfo = owner.pushDataManager.getPushData(dataId,
						pkg);
				
				if (owner.pushDataManager != null) {
					if (dataInfo != null) {
						versionCheck = owner.pushDataManager.checkUpdateTime(dataInfo, pkg);
					}
				}

				result.putInt("res", versionCheck);
			}
				break;
			case 17: {
				PushData dataInfo = null;
				int dataCheck = 0;
				
				if (owner.pushDataManager == null) {
					result = null;
					break;
				}
				
				result = new Bundle();
				
				int dataId = arg.getInt("id");
				dataInfo = owner.pushDataManager.getPushData(dataId,
						pkg);
				
				if (owner.pushDataManager != null) {
					if (dataInfo != null) {
						dataCheck = owner.pushDataManager.checkData(dataInfo,
								pkg);
					}
				}

				result.putInt("res", dataCheck);
			}
		
				break;
			case 0:
				result = null;
				if (owner.pushDataManager != null) {
					PushData data = owner.pushDataManager
							.getLatestPushData(pkg);
					if (data != null) {
						int checkResult = owner.pushDataManager.checkData(
								data, pkg);
						// Only a positive check result returns data; 0 is treated the same as
						// invalid.
						if (checkResult > 0) {
							result = data.getBundle();
						}
					}
				}
		
				break;
			case 6:
				result = null;
				if (owner.pushDataManager != null) {
					int dataId = arg.getInt("id");
					PushData data = null;
					// Without a package the id is searched across all packages.
					if (pkg != null) {
						data = owner.pushDataManager.getPushData(dataId,
								pkg);
					} else {
						data = owner.pushDataManager.findPushData(dataId);
					}
					
					if (data != null) {
						result = data.getBundle();
					}
				}
		
				break;
			case 18:
				result = new Bundle();
				if (owner.statisticManager != null) {
					result.putString("gid",
							owner.statisticManager.getDeviceId());
				}
				break;
			case 19:
				result = null;
				if (owner.keymapManager != null) {
					String deviceName = arg.getString("deviceName");
					DeviceInfo deviceInfo = owner.keymapManager
							.findDeviceByName(deviceName);
					if (deviceInfo != null) {
						result = deviceInfo.getSendBundle();
					}
				}
				break;
			case 20:
				result = null;
				if (owner.pushDataManager != null) {
					PushData data = owner.pushDataManager.getValidPushData();
					if (data != null) {
						result = data.getBundle();
					}
				}
				break;
			case 1: {
				// falls through to the default handling when no update task exists
				NetworkTask response = owner.downloadHub.getTask("update");
				if (response instanceof ApkDownloadRequest) {
					result = response.getBundle();
					break;
				}
			}
			default:
				result = super.execute(op, arg);
				break;
			}
			
			return result;
		}
		
		@Override
		public Bundle[] executeMulti(int op, Bundle arg) throws RemoteException {
			Bundle[] result = null;
			switch (op) {
			case 8: {
				if (owner.pushDataManager != null) {
					String pkg = arg.getString("pkg");
					
					if (pkg == null) {
						pkg = owner.getPackageName();
					}
					
					List<PushData> list = owner.pushDataManager.getDisplayableData(pkg);
					Log.v(TAG, "TV PUSH LIST: " + list.size());
					
					List<Bundle> bundleList = new ArrayList<Bundle>();
					if (list != null) {
						for(PushData data : list) {
							bundleList.add(data.getBundle());
						}
					}
					
					result = bundleList.toArray(new Bundle[bundleList.size()]);
				}
			}
				break;
			case 14: {
				if (owner.pushDataManager != null) {
					String pkg = arg.getString("pkg");
					PushPkgUnit unit = owner.pushDataManager.getPkgUnit(pkg);
					if (unit != null) {
						result = new Bundle[1];
						Bundle data = new Bundle();
						data.putString("pkg", unit.packageName);
						result[0] = data;
						break;
					}
				}
				result = super.executeMulti(op, arg);
			}
				break;
			default:
				result = super.executeMulti(op, arg);
				break;
			}
			return result;
		}
		
		@Override
		public Bundle queryBundle(int op, long id) throws RemoteException {
			Bundle result = null;
			NetworkTask request = null;
			
			switch (op) {
			case 0: {
				if (owner.pushDataManager != null) {
					PushData data = owner.pushDataManager.getLatestPushData(null);
					if (data != null) {
						int checkResult = owner.pushDataManager.checkData(data, null);
						if (checkResult > 0) {
							result = data.getBundle();
						}
					}
				}
			}
				break;
			case 6:
				if (owner.pushDataManager != null) {
					PushData data = owner.pushDataManager.findPushData(id);
					if (data != null) {
						result = data.getBundle();
					}
				}
	
				break;
			case 1:
				// falls through to the default handling when no update task exists
				request = owner.downloadHub.getTask("update");
				if (request instanceof ApkDownloadRequest) {
					result = request.getBundle();
					break;
				}
			default:
				result = super.queryBundle(op, id);
				break;
			}
			return result;
		}
		
		@Override
		public Bundle[] queryBundles(int op) throws RemoteException {
			Bundle[] result = null;
			
			switch (op) {
			case 8: {
				if (owner.pushDataManager != null) {
					List<PushData> list = owner.pushDataManager.getDisplayableData(owner.getPackageName());
					Log.v(TAG, "TV PUSH LIST: " + list.size());
					
					List<Bundle> bundleList = new ArrayList<Bundle>();
					if (list != null) {
						for(PushData data : list) {
							bundleList.add(data.getBundle());
						}
					}
					
					result = bundleList.toArray(new Bundle[bundleList.size()]);
				}
			}
				break;
				default:
					result = super.queryBundles(op);
					break;
			}
			
			return result;
		}
		
		@Override
		public void setConfig(Bundle value) throws RemoteException {
			super.setConfig(value);
		}
	}
	
}
