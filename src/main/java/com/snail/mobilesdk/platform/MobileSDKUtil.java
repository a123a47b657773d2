/*
 * Gives a host game static access to SDK services: version checks, ad and behaviour logging, crash
 * reporting, local notifications, push, device and app queries, web pages, permissions and
 * language selection. Most void calls copy their arguments into final locals and post a Runnable
 * to the shared main-thread handler, so they return at once and the work runs later on the UI
 * thread in posting order; getters and a few others run on the caller's thread. Results from
 * asynchronous work return through sendMessageToPlatform, which routes to Unity or to
 * AndroidJavaBridge by the mode chosen in init. Until init picks a mode, outgoing messages are
 * dropped, and until init or setActivity supplies one, mainActivity is null. Nearly every call
 * catches and logs its own exceptions, so failures reach the caller only as default return values
 * or failure messages.
 */
package com.snail.mobilesdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.snail.mobilesdk.collect.GameScene;
import com.snail.mobilesdk.collect.action.ActionLog;
import com.snail.mobilesdk.collect.ads.AdsLog;
import com.snail.mobilesdk.collect.crash.CatcherInfo;
import com.snail.mobilesdk.collect.crash.CrashLog;
import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.Const;
import com.snail.mobilesdk.core.util.PermissionListener;
import com.snail.mobilesdk.core.util.ShareUtil;
import com.snail.mobilesdk.helper.AppInfo;
import com.snail.mobilesdk.helper.DeviceInfo;
import com.snail.mobilesdk.helper.SnailUtil;
import com.snail.mobilesdk.helper.selectlanguage.SelectResultCallback;
import com.snail.mobilesdk.push.local.TimerNotification;
import com.snail.mobilesdk.push.remote.SnailPush;
import com.snail.mobilesdk.upgrade.CheckUpdateListener;
import com.snail.mobilesdk.upgrade.VersionUtil;
import com.pelverel.googlebreakpad.GoogleBreakpad;
import com.pelverel.libapplicationkit.AndroidJavaBridge;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class MobileSDKUtil {

    /**
     * Tag for all log output in this class, whether written through LogUtil or through the direct
     * android.util.Log calls in the permission, illegal-app watcher and language methods.
     */
    public static final String TAG = "PlatformCenter";
    // Unity 接受通信对象类
    public static String GAM_OBJECT = "MessageName";
    /**
     * Last dialog returned by showWebPage, kept so dismissWebPage can close it. It is written and
     * read only inside tasks posted to the main handler, so both accesses happen on the main
     * thread. A second showWebPage replaces the reference, so only the newest page can be closed
     * through dismissWebPage.
     */
    private static Dialog dialog = null;
    /**
     * Routing mode for sendMessageToPlatform. It stays null until init receives osInt 1 or 2, and
     * every message sent while it is null is dropped with a warning instead of being queued.
     */
    private static OsType osType;
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread one at a time in the
     * order they were posted, whichever thread calls in. Because posting returns immediately, each
     * wrapper's after log line is written before its task has run. A task posted later from the
     * same thread sees the effects of an earlier one, for example the CatcherInfo values from
     * crashInitExceptionCatcher before crashSetRoleName runs.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Configures the bridge. A non-null msgName sets the Unity receiver, debug raises SnailUtil's
     * log level, and osInt picks both the routing mode and the activity. With 1 the activity
     * argument is ignored and UnityPlayer.currentActivity is used. With 2 the argument is cast to
     * Activity, so an object of any other type throws ClassCastException out of init. Any other
     * osInt leaves the mode and activity unchanged, so a first call with 0 leaves every outgoing
     * message dropped.
     */
    public static void init(String msgName, int osInt, final boolean debug, Object activity) {
        if (msgName != null) {
            GAM_OBJECT = msgName;
        }
        if (debug){
            SnailUtil.setDebugLogLevel();
        }
        switch (osInt) {
            case 1:
                osType = OsType.osUnity;
                // The Unity activity is read once, here; mainActivity does not follow later
                // changes on the Unity side unless setActivity is called.
                mainActivity = UnityPlayer.currentActivity;
                break;
            case 2:
                osType = OsType.osNative;
                mainActivity = (Activity) activity;
                break;
        }
        LogUtil.d(TAG, "=========================== after init ===========================" + debug);
    }

    /**
     * Replaces the activity used by later tasks without touching the routing mode. Posted tasks
     * read mainActivity when they run, not when they are posted, so a replacement made between a
     * call and its task is the one that task uses.
     */
    public static void setActivity(Activity activity){
        mainActivity = activity;
    }

    /**
     * Unlike init, which skips only null, this also rejects the empty string, so a blank name
     * leaves the previous receiver in place.
     */
    public static void setGamObject(String msgName){
        if (msgName != null && !msgName.isEmpty()){
            GAM_OBJECT = msgName;
        }
    }

    /**
     * Single return path for every asynchronous result here. The callback name is built as On plus
     * messageName plus Callback, so UploadLogFile becomes OnUploadLogFileCallback. Unity receives
     * the values joined into one string under the data key of a JSON object, while native mode
     * passes the original array to AndroidJavaBridge unchanged. It runs on whichever thread calls
     * it, so callers that want the main thread must hop there first, as the upload callbacks do.
     */
    public static void sendMessageToPlatform(String messageName, Object... messages) {
        if (osType == null) {
            LogUtil.w(TAG, "not initialized, drop message " + messageName);
            return;
        }
        switch (osType) {
            case osUnity:
                try {
                    JSONObject jobj = new JSONObject();
                    // Trace for the values (true, "ok", 3): the builder ends as "true,ok,3," and
                    // the trailing comma is cut, giving {"data":"true,ok,3"}. A null element is
                    // appended as the text null. A call with no extra values passes an empty
                    // array, so data is an empty string; only an explicit null array takes the
                    // else branch and yields the literal text null.
                    if (messages != null) {
                        StringBuilder sb = new StringBuilder();
                        for (Object o : messages) {
                            sb.append(o).append(",");
                        }
                        jobj.put("data", (sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : sb.toString()));
                    } else {
                        jobj.put("data", "null");
                    }
                    // UnitySendMessage returns nothing, so delivery is not confirmed here. Any
                    // exception while building the JSON or sending is logged and swallowed, so the
                    // caller never sees it.
                    UnityPlayer.UnitySendMessage(GAM_OBJECT, "On" + messageName + "Callback", jobj.toString());
                } catch (Throwable t) {
                    LogUtil.e(TAG, "SdkListener error ", t);
                }
                break;
            case osNative:
                // This branch has no try block, so an exception thrown by the bridge propagates to
                // the caller. For most callers here that caller is a posted Runnable or an SDK
                // callback.
                AndroidJavaBridge.getInstance().invoke("On" + messageName + "Callback", messages);
        }
    }
    
    /**********************************************版本检测***********************************************************/
    /**
     * 检测应用是否需要更新
     *
     * @param versionUrl 版本文件Url
     */
    public static void checkNewVersion(String versionUrl) {
        // Copies the URL into a final local so the anonymous Runnable can capture it; every
        // posting method below uses the same copy-to-final pattern for its arguments. When
        // VersionUtil reports, the result string is forwarded as CheckNewVersion with a leading
        // true. In Unity mode the platform therefore receives OnCheckNewVersionCallback with data
        // "true,<result>".
        LogUtil.d(TAG, "=========================== before checkNewVersion ===========================");
        final String url = versionUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VersionUtil.checkNewVersion(mainActivity, url, new CheckUpdateListener() {
                        @Override
                        public void onCheckFinished(String result) {
                            LogUtil.d(TAG, "====================CheckNewVersion msg is " + result);
                            sendMessageToPlatform("CheckNewVersion", true, result);
                        }
                    });
                } catch (Exception ex) {
                    LogUtil.e(TAG, "checkNewVersion error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after checkNewVersion ===========================");
    }

    /**
     * 检测应用是否需要更新，不需要回调通知
     * @param versionUrl  版本文件url
     */
    public static void checkNewVersionNoCallback(String versionUrl) {
        // Runs the same deferred check through VersionUtil's two-argument overload, which takes no
        // listener. Nothing is sent back to the platform, so errors show up only in the log.
        LogUtil.d(TAG, "=========================== before checkNewVersionNoCallback ===========================");
        final String url = versionUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VersionUtil.checkNewVersion(mainActivity, url);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "checkNewVersion error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after checkNewVersionNoCallback ===========================");
    }

    /**************************************************广告检测***********************************************************/
    public static void adsOnStart(String appId, String channelId, int gameId) {
        // Defers AdsLog.onStart with the app id, channel id and game id to the main thread. The
        // caller gets no result, and a failure inside AdsLog is only logged.
        LogUtil.d(TAG, "=========================== before onStart ===========================");
        final String appIdTmp = appId;
        final String channelIdTmp = channelId;
        final int gameIdTmp = gameId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdsLog.onStart(appIdTmp, channelIdTmp, gameIdTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "adsOnStart error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after onStart ===========================");
    }

    /**
     * Counterpart of adsOnStart with the same three identifiers. Both post to the same handler, so
     * a stop issued after a start from one thread always runs after that start.
     */
    public static void adsOnStop(String appId, String channelId, int gameId) {
        LogUtil.d(TAG, "=========================== before onStop ===========================");
        final String appIdTmp = appId;
        final String channelIdTmp = channelId;
        final int gameIdTmp = gameId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdsLog.onStop(appIdTmp, channelIdTmp, gameIdTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "adsOnStop error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after onStop ===========================");
    }

    /**
     * Works like the start and stop calls but also carries the server URL, which AdsLog.event
     * receives first; the other arguments follow in the order they arrive.
     */
    public static void adsEvent(String serverURL, String appId, String channelId,
                                int gameId) {
        LogUtil.d(TAG, "=========================== before event ===========================");
        final String serverURLTmp = serverURL;
        final String appIdTmp = appId;
        final String channelIdTmp = channelId;
        final int gameIdTmp = gameId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdsLog.event(serverURLTmp, appIdTmp, channelIdTmp, gameIdTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "adsEvent error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after event ===========================");
    }
    /****************************************************************行为采集****************************************/
    @Deprecated
    public static void actionInit(String appKey, int gameNo, String channelID) {
        // Three-argument behaviour-log setup; ActionLog.init receives no server address from this
        // form.
        LogUtil.d(TAG, "=========================== before actionInit ===========================");
        final String appKeyTmp = appKey;
        final int gameNoTmp = gameNo;
        final String channelIDTmp = channelID;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.init(appKeyTmp, gameNoTmp, channelIDTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionInit error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionInit ===========================");
    }

    /**
     * 行为采集初始化
     * @param appKey
     * @param gameNo
     * @param channelID
     * @param serverIp
     */
    public static void actionInit(String appKey, int gameNo, String channelID, String serverIp) {
        // Four-argument setup that also hands serverIp to ActionLog.init. The other action calls
        // post to the same handler, so calling this first from the same thread makes ActionLog
        // initialise before their tasks run, even though this method returns before init has
        // happened.
        LogUtil.d(TAG, "=========================== before actionInit ===========================");
        final String appKeyTmp = appKey;
        final int gameNoTmp = gameNo;
        final String channelIDTmp = channelID;
        final String serverIpTmp = serverIp;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.init(appKeyTmp, gameNoTmp, channelIDTmp, serverIpTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionInit error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionInit ===========================");
    }

    /**
     * 用户角色登录
     *
     * @param roleID      用户角色的用户ID
     * @param sect        区服
     * @param isSuccess   登录是否成功
     * @param loginTime   登录所需时间，单位为秒
     */
    public static void actionLogin(String roleID, String sect, int roleLevel,
                                   String channelID, boolean isSuccess, int loginTime) {
        // Records a role login. roleLevel and channelID, which the Javadoc leaves out, go to
        // ActionLog.login in positions three and four, between sect and isSuccess; loginTime goes
        // last, as given.
        LogUtil.d(TAG, "=========================== before actionLogin ===========================");
        final String roleIDTmp = roleID;
        final String sectTmp = sect;
        final int roleLevelTmp = roleLevel;
        final String channelIDTmp = channelID;
        final boolean isSuccessTmp = isSuccess;
        final int loginTimeTmp = loginTime;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.login(roleIDTmp, sectTmp, roleLevelTmp, channelIDTmp, isSuccessTmp, loginTimeTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionLogin error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionLogin ===========================");
    }

    /**
     * 创建角色后，游戏开始之前。（由用户让行创建角色的动作）
     * @param roleID 角色ID
     *
     */
    @Deprecated
    public static void actionCreateRole(String roleID) {
        // Older form that reports only the role id, with no elapsed time or success flag.
        LogUtil.d(TAG, "=========================== before actionCreateRole ===========================");
        final String roleIDTmp = roleID;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.createRole(roleIDTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionCreateRole error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionCreateRole ===========================");
    }

    /**
     * 创建角色
     * @param roleID 角色ID
     * @param loginTime 创建角色所需的时间
     * @param isSuccess 用户创建角色是否成功
     *
     */
    public static void actionCreateRole(String roleID, int loginTime, boolean isSuccess) {
        // Passes the role id, the elapsed time and the success flag to ActionLog.createRole in
        // that order; the flag is captured under the name flag.
        LogUtil.d(TAG, "=========================== before actionCreateRole ===========================");
        final String roleIDTmp = roleID;
        final int loginTimeTmp = loginTime;
        final boolean flag = isSuccess;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.createRole(roleIDTmp, loginTimeTmp, flag);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionCreateRole error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionCreateRole ===========================");
    }

    /**
     * 行为采集注销
     */
    public static void actionOnStop() {
        // Takes no arguments, so it depends on state that an earlier actionInit task set up. Both
        // are posted to the same handler, which keeps this stop behind an init issued earlier from
        // the same thread.
        LogUtil.d(TAG, "=========================== before actionOnStop ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.onStop();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionOnStop error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionOnStop ===========================");
    }


    /**
     * 行为采集注册
     */
    public static void actionOnStart() {
        // Pairs with actionOnStop. Calls made in sequence from one thread reach ActionLog in that
        // same sequence, so a start followed by a stop cannot be reordered.
        LogUtil.d(TAG, "=========================== before actionOnStart ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.onStart();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionOnStart error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionOnStart ===========================");
    }

    /**
     * 设备激活，主要用于游戏首次激活
     */
    public static void actionActivate() {
        // Forwarded to ActionLog.activate with no guard in this wrapper, so repeated calls each
        // reach ActionLog; any first-run filtering is left to ActionLog.
        LogUtil.d(TAG, "=========================== before actionActivate ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.activate();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionActivate error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionActivate ===========================");
    }

    /**
     * 游戏资源的加载完成
     * @param isSuccess 是否成功
     *
     */
    @Deprecated
    public static void actionLoadResource(boolean isSuccess) {
        // Older form that passes only the success flag, without the load duration.
        LogUtil.d(TAG, "=========================== before actionLoadResource ===========================");
        final boolean isSuccessTmp = isSuccess;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.loadResource(isSuccessTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionLoadResource error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionLoadResource ===========================");
    }

    /**
     * 游戏资源的加载完成
     * @param isSuccess 是否成功
     * @param loginTime 加载所需要的时间
     *
     */
    public static void actionLoadResource(boolean isSuccess, int loginTime) {
        // The duration argument is named loginTime, but it is passed to ActionLog.loadResource
        // after the success flag as the time the load took.
        LogUtil.d(TAG, "=========================== before actionLoadResource ===========================");
        final boolean isSuccessTmp = isSuccess;
        final int loginTimeTmp = loginTime;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.loadResource(isSuccessTmp, loginTimeTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionLoadResource error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionLoadResource ===========================");
    }

    /**
     * 设备从启动到进入游戏Loogin时
     */
    public static void actionLaunch() {
        // Parameterless report handed to ActionLog.launch on the main thread.
        LogUtil.d(TAG, "=========================== before actionLaunch ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.launch();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionLaunch error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionLaunch ===========================");
    }

    /**
     * 设备从启动到进入游戏Loogin的时间
     * @param loadTime 加载时间
     *
     */
    public static void actionExit(int loadTime) {
        // loadTime is forwarded unchanged to ActionLog.exit; no unit conversion or range check
        // happens here.
        LogUtil.d(TAG, "=========================== before actionExit ===========================");
        final int loadTimeTmp = loadTime;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.exit(loadTimeTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "actionExit error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after actionExit ===========================");
    }

    /**
     * 登录进入游戏到选定区服界面
     *
     */
    public static void enterGame() {
        // Reports entry to the server-selection step through ActionLog.enterGame; it takes no
        // arguments and returns nothing.
        LogUtil.d(TAG, "=========================== before enterGame ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.enterGame();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "enterGame error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after enterGame ===========================");
    }

    /**
     * 游戏FPS值
     */
    public static void sendDeviceFrame(int count) {
        // count goes straight to ActionLog.sendDeviceFrame with no averaging or range check, so
        // zero or negative values pass through as given.
        LogUtil.d(TAG, "=========================== before sendDeviceFrame ===========================");
        final int countTmp = count;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActionLog.sendDeviceFrame(countTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "sendDeviceFrame error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after sendDeviceFrame ===========================");
    }

    /**
     * 内存情况
     */
    public static void unityTrimMemoryListener() {
        // Registers a memory callback with MobileSDK from the main thread. Each later callback
        // forwards its level as UnityTrimMemoryListener with a leading true, so level 15 arrives
        // in Unity mode as data "true,15". The forwarding runs on whatever thread MobileSDK
        // invokes the callback on.
        LogUtil.d(TAG, "=========================== before unityTrimMemoryListener ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileSDK.setCallListener(new MobileSDK.OnMemoryCallbacks() {
                        @Override
                        public void componentCallbacks(int level) {
                            sendMessageToPlatform("UnityTrimMemoryListener", true, level);
                        }
                    });
                } catch (Exception ex) {
                    LogUtil.e(TAG, "unityTrimMemoryListener error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after unityTrimMemoryListener ===========================");
    }

    /****************************************CrashLog********************************************/

    /**
     * 初始化 CrashLog
     *
     * @param jsCrashUrl      js崩溃上传路径
     * @param logFileUrl      上传文件路径
     * @param nativeCrashUrl  native 崩溃上传路径
     * @param GameID          游戏id
     * @param ChannelName     渠道名
     * @param RoleName        角色名
     * @param accountName     账号名
     * @param ChannelID       渠道id
     * @param isTraceLogUpdate 是否统计文件上传
     */
    @Deprecated
    public static void crashInitExceptionCatcher(String jsCrashUrl, String logFileUrl,
                                                 String nativeCrashUrl, String GameID,
                                                 String ChannelName, String RoleName,
                                                 String accountName, String ChannelID,
                                                 boolean isTraceLogUpdate) {
        // Fills CatcherInfo on the main thread and then starts crash catching with mainActivity.
        // This older form also sets the upload-file URL, role name and account. The newer overload
        // sets none of these three and sets the game resource path instead.
        LogUtil.d(TAG, "=========================== before crashInitExceptionCatcher ===========================");
        final String jsCrashUrlTmp = jsCrashUrl;
        final String logFileUrlTmp = logFileUrl;
        final String nativeCrashUrlTmp = nativeCrashUrl;
        final String gameIDTmp = GameID;
        final String channelNameTmp = ChannelName;
        final String roleNameTmp = RoleName;
        final String accountNameTmp = accountName;
        final String channelIDTmp = ChannelID;
        final boolean isTraceLogUpdateTmp = isTraceLogUpdate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The instance from getInstance is updated in place, the same way
                    // crashSetRoleName and crashSetAccount do, so fields this overload does not
                    // set keep whatever value they already held.
                    CatcherInfo catcherInfo = CatcherInfo.getInstance();
                    catcherInfo.setErrorUrl(jsCrashUrlTmp);
                    catcherInfo.setUploadFileUrl(logFileUrlTmp);
                    catcherInfo.setNativeErrorUrl(nativeCrashUrlTmp);
                    catcherInfo.setGameId(gameIDTmp);
                    catcherInfo.setChannelName(channelNameTmp);
                    catcherInfo.setRoleName(roleNameTmp);
                    catcherInfo.setAccount(accountNameTmp);
                    catcherInfo.setChannelID(channelIDTmp);
                    CrashLog.initExceptionCatcher(mainActivity, catcherInfo, isTraceLogUpdateTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "crashInitExceptionCatcher error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after crashInitExceptionCatcher ===========================");
    }
    /**
     * 初始化 CrashLog
     *
     * @param jsCrashUrl       js 崩溃上传路径
     * @param nativeCrashUrl   native 崩溃上传路径
     * @param GameID           游戏id
     * @param ChannelName      渠道名
     * @param ChannelID        渠道id
     * @param isTraceLogUpdate 是否统计文件上传
     * @param gameResPath      游戏资源包路径
     */
    public static void crashInitExceptionCatcher(String jsCrashUrl,
                                                 String nativeCrashUrl, String GameID,
                                                 String ChannelName, String ChannelID,
                                                 boolean isTraceLogUpdate, String gameResPath) {
        // Preferred setup. Setting both the error URL and the game file path here is what later
        // makes sendUpdateInfo take its path-based upload, because that method checks that both
        // values are non-empty.
        LogUtil.d(TAG, "=========================== before crashInitExceptionCatcher ===========================");
        final String jsCrashUrlTmp = jsCrashUrl;
        final String nativeCrashUrlTmp = nativeCrashUrl;
        final String gameIDTmp = GameID;
        final String channelNameTmp = ChannelName;
        final String channelIDTmp = ChannelID;
        final boolean isTraceLogUpdateTmp = isTraceLogUpdate;
        final String pathTmp = gameResPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CatcherInfo catcherInfo = CatcherInfo.getInstance();
                    catcherInfo.setErrorUrl(jsCrashUrlTmp);
                    catcherInfo.setNativeErrorUrl(nativeCrashUrlTmp);
                    catcherInfo.setGameId(gameIDTmp);
                    catcherInfo.setChannelName(channelNameTmp);
                    catcherInfo.setChannelID(channelIDTmp);
                    catcherInfo.setGameFilePath(pathTmp);
                    // Crash catching starts only after every field above is set, so the catcher is
                    // handed a fully filled CatcherInfo; moving this call earlier would start it
                    // with values missing.
                    CrashLog.initExceptionCatcher(mainActivity, catcherInfo, isTraceLogUpdateTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "crashInitExceptionCatcher error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after crashInitExceptionCatcher ===========================");
    }
    /**
     * 设置角色名
     *
     * @param roleName 角色名字
     */
    public static void crashSetRoleName(String roleName) {
        // Updates only the role name; initExceptionCatcher is not run again. Because the update is
        // posted, a call made right after crashInitExceptionCatcher from the same thread runs
        // after the init task.
        LogUtil.d(TAG, "=========================== before crashSetRoleName ===========================");
        final String roleNameTmp = roleName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CatcherInfo catcherInfo = CatcherInfo.getInstance();
                    catcherInfo.setRoleName(roleNameTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "crashSetRoleName error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after crashSetRoleName ===========================");
    }

    /**
     * 设置账号
     *
     * @param account 账号
     */
    public static void crashSetAccount(String account) {
        // Updates only the account on CatcherInfo, in the same deferred way as crashSetRoleName.
        LogUtil.d(TAG, "=========================== before crashSetAccount ===========================");
        final String accountNameTmp = account;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CatcherInfo catcherInfo = CatcherInfo.getInstance();
                    catcherInfo.setAccount(accountNameTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "crashSetAccount error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after crashSetAccount ===========================");
    }

    /**
     * 设置场景 key
     *
     * @param id 场景 key
     */
    public static void crashSetSceneId(String id) {
        // The scene id is stored through GameScene, not CatcherInfo, and is forwarded unchanged,
        // null included.
        LogUtil.d(TAG, "=========================== before crashSetSceneId ===========================");
        final String sceneIdTmp = id;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GameScene.setSceneId(sceneIdTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "crashSetSceneId error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after crashSetSceneId ===========================");
    }

    /**
     * 测试生成Java崩溃日志
     */
    public static void crashTestJava() {
        // Throws on the main thread with no surrounding try, so the exception leaves the Runnable
        // and reaches the looper's thread, where an installed crash catcher can record it. The
        // call itself returns normally before the throw happens.
        LogUtil.d(TAG, "=========================== before crashTestJava ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("测试 java 崩溃上传");
            }
        });
        LogUtil.d(TAG, "=========================== after crashTestJava ===========================");
    }

    /**
     * 测试生成Native崩溃日志
     */
    public static void crashTestNative() {
        // Triggers a native crash through GoogleBreakpad from the main thread. Like the Java test
        // it is posted, so the caller's after line is logged before the crash.
        LogUtil.d(TAG, "=========================== before crashTestNative ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                GoogleBreakpad.testCrash();
            }
        });
        LogUtil.d(TAG, "=========================== after crashTestNative ===========================");
    }

    /**
     * 上传资源信息
     * @param url                    请求地址
     * @param fileName               文件名
     */
    @Deprecated
    public static void sendUpdateInfo(String url, final String fileName) {
        // Runs on the caller's thread, not posted. It allows one upload per SDK lifecycle by
        // comparing the stored UPDATE_INFO_LIFE_ID with CommonUtil.getLifeCycleId(), then chooses
        // between the path-based upload and the older one.
        LogUtil.d(TAG, "=========================== before sendUpdateInfo ===========================");
        try {
            String uploadedLifeId = ShareUtil.read(Const.Core.UPDATE_INFO_LIFE_ID, "");
            // With nothing stored, the read yields its empty default and the current id is saved.
            // A stored id equal to the current one, ignoring case, makes the method return. A
            // different stored id is overwritten. The id is saved before any upload, so a second
            // call in the same lifecycle returns early even if the first upload failed.
            if (!TextUtils.isEmpty(uploadedLifeId)) {
                if (uploadedLifeId.equalsIgnoreCase(CommonUtil.getLifeCycleId())) {
                    LogUtil.d(TAG, "uploaded this sendUpdateInfo before. ignore this time.");
                    return;
                } else {
                    ShareUtil.save(Const.Core.UPDATE_INFO_LIFE_ID, CommonUtil.getLifeCycleId());
                }
            } else {
                ShareUtil.save(Const.Core.UPDATE_INFO_LIFE_ID, CommonUtil.getLifeCycleId());
            }

            boolean sendNew = false;
            // Both values are filled by crashInitExceptionCatcher in a posted task. If this runs
            // on the main thread right after that call, before the task has run, it sees them
            // empty and takes the older path.
            if (!TextUtils.isEmpty(CatcherInfo.getInstance().getErrorUrl()) &&
                    !TextUtils.isEmpty(CatcherInfo.getInstance().getGameFilePath())) {
                sendNew = true;
            }

            LogUtil.d(TAG, "=========================== bool is " + sendNew);

            if (sendNew) {
                // Builds the file path from the SDK's absolute path, a slash and fileName, so
                // res.txt becomes <absolute path>/res.txt. On this path results arrive as
                // OnSendUpdateInfoNewCallback, while the older path below reports
                // OnSendUpdateInfoCallback.
                sendUpdateInfoNew(url, DeviceInfo.getAbsolutePath() + "/" + fileName);
            } else {
                // The older path does not use fileName. Success forwards true with the server
                // result, failure forwards false with the error message, and the Throwable is not
                // forwarded.
                CrashLog.sendUpdateInfo(url, new HttpUtil.HttpCallbackListener() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(TAG, "====================SendUpdateInfoOnSuccess result is " + result);
                        sendMessageToPlatform("SendUpdateInfo", true, result);
                    }

                    @Override
                    public void onFailure(String errorMsg, Throwable e) {
                        LogUtil.d(TAG, "====================SendUpdateInfoOnFailure error is " + errorMsg);
                        sendMessageToPlatform("SendUpdateInfo", false, errorMsg);
                    }
                });
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "sendUpdateInfo error ", ex);
        }
        LogUtil.d(TAG, "=========================== after sendUpdateInfo ===========================");

    }


    /**
     * 上传资源信息
     * @param url                    请求地址
     * @param filePath               文件路径
     */
    public static void sendUpdateInfoNew(String url, String filePath) {
        // Direct form of the path-based upload. It can be called on its own with a full file path
        // and makes no lifecycle check. Its callbacks forward on whatever thread CrashLog uses,
        // without a hop to the main handler.
        LogUtil.d(TAG, "=========================== before sendUpdateInfoNew ===========================");
        try {
            CrashLog.sendUpdateInfo(url, filePath, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(TAG, "====================sendUpdateInfoNewOnSuccess result is " + result);
                    sendMessageToPlatform("SendUpdateInfoNew", true, result);
                }

                @Override
                public void onFailure(String errorMsg, Throwable e) {
                    LogUtil.d(TAG, "====================sendUpdateInfoNewOnFailure error is " + errorMsg);
                    sendMessageToPlatform("SendUpdateInfoNew", false, errorMsg);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "sendUpdateInfoNew error ", ex);
        }
        LogUtil.d(TAG, "=========================== after sendUpdateInfoNew ===========================");
    }

    /**
     * 上传kartun信息
     * @param url                    请求地址
     * @param fileName               未使用
     */
    public static void sendkartunToServer(String url, String fileName) {
        // Only url reaches CrashLog.sendkartunToServer. Results come back as SendkartunToServer,
        // with true and the result or false and the error message.
        LogUtil.d(TAG, "=========================== before sendkartunToServer ===========================");
        try {
            CrashLog.sendkartunToServer(url, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(TAG, "====================SendkartunToServerOnSuccess result is " + result);
                    sendMessageToPlatform("SendkartunToServer", true, result);
                }

                @Override
                public void onFailure(String errorMsg, Throwable e) {
                    LogUtil.d(TAG, "====================SendkartunToServerOnFailure error is " + errorMsg);
                    sendMessageToPlatform("SendkartunToServer", false, errorMsg);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "sendkartunToServer error ", ex);
        }
        LogUtil.d(TAG, "=========================== after sendkartunToServer ===========================");
    }

    /**
     * 上传 Log 日志
     *
     * @param url  请求地址
     * @param path 上传日志 path
     * @param sendTime 上传时间
     * @param type 上传的类型
     */
    public static void uploadLogFile(String url, String path, String sendTime, int type) {
        // Starts the upload on the caller's thread and sends type back with the outcome, so the
        // platform can tell concurrent uploads apart: a success with type 2 arrives as data
        // "true,<result>,2".
        LogUtil.d(TAG, "=========================== before uploadLogFile ===========================");
        final int typeTmp = type;
        try {
            CrashLog.uploadLogFile(url, path, sendTime, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(final String result) {
                    // Both callbacks re-post to the main handler before forwarding, so the
                    // platform message is sent on the UI thread wherever CrashLog calls back from.
                    // result and errorMsg are declared final so the inner Runnables can capture
                    // them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "====================uploadLogFile onSuccess result is " + result + " type is " + typeTmp);
                            sendMessageToPlatform("UploadLogFile", true, result, typeTmp);
                        }
                    });
                }

                @Override
                public void onFailure(final String errorMsg, Throwable e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "====================uploadLogFile onFailure errorMsg is " + errorMsg + " type is " + typeTmp);
                            sendMessageToPlatform("UploadLogFile", false, errorMsg, typeTmp);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "uploadLogFile error ", ex);
        }
        LogUtil.d(TAG, "=========================== after uploadLogFile ===========================");
    }

    /**
     * 以ZIP格式上传日志
     * @param url      请求地址
     * @param path     以ZIP格式上传日志 path
     * @param sendTime 上传时间
     * @param num      一次上传多少条文件
     * @param type     上传的类型
     */
    public static void uploadLogFileByZip(String url, String path, String sendTime, int num, int type) {
        // Same shape as uploadLogFile: num is passed through to CrashLog unchanged, results are
        // named UploadLogFileByZip, and both callbacks also hop to the main thread before
        // forwarding.
        LogUtil.d(TAG, "=========================== before uploadLogFileByZip ===========================");
        final int typeTmp = type;
        try {
            CrashLog.uploadLogFileByZip(url, path, sendTime, num, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(final String result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "====================uploadLogFileByZip onSuccess result is " + result + " type is " + typeTmp);
                            sendMessageToPlatform("UploadLogFileByZip", true, result, typeTmp);
                        }
                    });
                }

                @Override
                public void onFailure(final String errorMsg, Throwable e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "====================uploadLogFileByZip onFailure errorMsg is " + errorMsg + " type is " + typeTmp);
                            sendMessageToPlatform("UploadLogFileByZip", false, errorMsg, typeTmp);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "uploadLogFileByZip error ", ex);
        }
        LogUtil.d(TAG, "=========================== after uploadLogFileByZip ===========================");
    }

    /**
     * 以ZIP格式同步上传日志
     * @param url      请求地址
     * @param path     以ZIP格式上传日志 path
     * @param sendTime 上传时间
     * @param num      一次上传多少条文件
     * @param type     上传的类型
     */
    public static void syncUploadLogFileByZip(String url, String path, String sendTime, int num, int type) {
        // Unlike the other two upload calls, these callbacks forward directly without posting, so
        // the platform message goes out on the thread CrashLog calls back on.
        LogUtil.d(TAG, "=========================== before syncUploadLogFileByZip ===========================");
        final int typeTmp = type;
        try {
            CrashLog.syncUploadLogFileByZip(url, path, sendTime, num, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(TAG, "====================syncUploadLogFileByZip onSuccess result is " + result + " type is " + typeTmp);
                    sendMessageToPlatform("SyncUploadLogFileByZip", true, result, typeTmp);
                }

                @Override
                public void onFailure(String errorMsg, Throwable e) {
                    LogUtil.d(TAG, "====================syncUploadLogFileByZip onFailure errorMsg is " + errorMsg + " type is " + typeTmp);
                    sendMessageToPlatform("SyncUploadLogFileByZip", false, errorMsg, typeTmp);
                }
            });

        } catch (Exception ex) {
            LogUtil.e(TAG, "syncUploadLogFileByZip error ", ex);
        }
        LogUtil.d(TAG, "=========================== after syncUploadLogFileByZip ===========================");
    }

    /**
     * 空实现，仅输出日志
     *
     * @param funAddress 回调函数指针
     */
    public static void setUploadTraceLogCallback(int funAddress) {
        LogUtil.d(TAG, "=========================== is empit function ===========================");
    }

    /****************************************TimerNotication********************************************/
    private static TimerNotification getTimerNotification() {
        // Looked up on every call rather than cached, so each notification task goes through
        // TimerNotification.getInstance when it runs.
        return TimerNotification.getInstance();
    }

    /**
     * 设置通知
     *
     * @param title   标题
     * @param content 内容
     */
    public static void setNotification(String title, String content) {
        // Title and content are passed separately from any schedule. All these notification calls
        // share the handler, so calls made in sequence from one thread run in that sequence.
        LogUtil.d(TAG, "=========================== before setNotification ===========================");
        final String titleTmp = title;
        final String contentTmp = content;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getTimerNotification().setNotification(titleTmp, contentTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "setNotification error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after setNotification ===========================");
    }

    /**
     * 定时推送
     *
     * @param hour   时
     * @param minute 分
     */
    public static void notifyAt(int hour, int minute) {
        // hour and minute are passed as given with no range check, so values such as 25 or -1
        // reach TimerNotification unchanged. The confirmation log inside the task is written only
        // if notifyAt did not throw.
        LogUtil.d(TAG, "=========================== before notifyAt ===========================");
        final int triggerHour = hour;
        final int triggerMinute = minute;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getTimerNotification().notifyAt(triggerHour, triggerMinute);
                    LogUtil.d(TAG, "=========== 定时推送 " + triggerHour + ":" + triggerMinute);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "notifyAt error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after notifyAt ===========================");
    }

    /**
     * 每天在固定的时间推送
     *
     * @param triggerHour   时
     * @param triggerMinute 分
     */
    public static void notifyEverydayAt(int triggerHour, int triggerMinute) {
        // Daily variant. The log joins the numbers without zero-padding, so 9 and 5 appear as 9:5.
        LogUtil.d(TAG, "=========================== before notifyEverydayAt ===========================");
        final int triggerHourTmp = triggerHour;
        final int triggerMinuteTmp = triggerMinute;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getTimerNotification().notifyEverydayAt(triggerHourTmp, triggerMinuteTmp);
                    LogUtil.d(TAG, "=========== 每天在固定的时间推送 " + triggerHourTmp + ":" + triggerMinuteTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "notifyEverydayAt error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after notifyEverydayAt ===========================");
    }

    /**
     * 每天在周的时间推送
     *
     * @param triggerDayOfWeek 星期
     * @param triggerHour      时
     * @param triggerMinute    分
     */
    public static void notifyWeeklyAt(int triggerDayOfWeek, int triggerHour, int triggerMinute) {
        // Passes day of week, hour and minute in that order. The day numbering is whatever
        // TimerNotification expects; this wrapper only puts 周 before the day in its log.
        LogUtil.d(TAG, "=========================== before notifyWeeklyAt ===========================");
        final int triggerDayOfWeekTmp = triggerDayOfWeek;
        final int triggerHourTmp = triggerHour;
        final int triggerMinuteTmp = triggerMinute;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getTimerNotification().notifyWeeklyAt(triggerDayOfWeekTmp, triggerHourTmp, triggerMinuteTmp);
                    LogUtil.d(TAG, "=========== 每天在周的时间推送 周" + triggerDayOfWeekTmp + " " + triggerHourTmp + ":" + triggerMinuteTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "notifyWeeklyAt error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after notifyWeeklyAt ===========================");
    }

    /**
     * 延迟推送
     *
     * @param triggerMinuteDelay 延迟时间
     */
    public static void notifyAfterMinutes(int triggerMinuteDelay) {
        // The delay is forwarded unchanged, zero and negative values included, and is logged only
        // after TimerNotification accepts it.
        LogUtil.d(TAG, "=========================== before notifyAfterMinutes ===========================");
        final int triggerMinuteDelayTmp = triggerMinuteDelay;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getTimerNotification().notifyAfterMinutes(triggerMinuteDelayTmp);
                    LogUtil.d(TAG, "=========== 延迟推送 " + triggerMinuteDelayTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "notifyAfterMinutes error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after notifyAfterMinutes ===========================");
    }

    /**
     * 取消 Notify
     */
    public static void cancelAllNotifications() {
        // Cancels through TimerNotification on the main thread. It runs after any scheduling call
        // posted earlier from the same thread, so an earlier schedule cannot run after this
        // cancel.
        LogUtil.d(TAG, "=========================== before cancelAllNotifications ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getTimerNotification().cancelAllNotifications();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "cancelAllNotifications error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after cancelAllNotifications ===========================");
    }

    /**************************************推送***************************************************/
    /**
     * 开启推送服务
     *
     * @param appID     应用ID
     * @param pushUrl   推送地址
     * @param pushPlaid 推送端口
     */
    public static void startPushService(String appID, String pushUrl, String pushPlaid) {
        // The three strings go to SnailPush.startPushService in the same order, and nothing is
        // reported back to the platform.
        LogUtil.d(TAG, "=========================== before startPushService ===========================");
        final String appIDTmp = appID;
        final String pushUrlTmp = pushUrl;
        final String pushPlaidTmp = pushPlaid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailPush.startPushService(appIDTmp, pushUrlTmp, pushPlaidTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "startPushService error ", ex);
                }
            }
        });

        LogUtil.d(TAG, "=========================== after startPushService ===========================");
    }

    /**
     * 停止推送服务
     */
    public static void stopPushService() {
        // Posted like the start call, so a stop issued after a start from the same thread runs
        // after it.
        LogUtil.d(TAG, "=========================== before stopPushService ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailPush.stopPushService();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "stopPushService error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after stopPushService ===========================");
    }

    /**************************************AppInfo（App信息）***************************************************/
    /**
     * 获取 App 包名
     *
     * @return 包名
     */
    public static String getAppPackage() {
        // Synchronous query on the caller's thread, like the other getters below. Any exception is
        // logged and the initial null is returned, so null means either failure or an absent
        // value.
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getAppPackage ===========================");
            retValue = AppInfo.getAppPackage();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getAppPackage error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 App 版本号
     *
     * @return 版本号
     */
    public static String getAppVersion() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getAppVersion ===========================");
            retValue = AppInfo.getAppVersion();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getAppVersion error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 MobileSDK LifeCycleId
     *
     * @return   LifeCycleId
     */
    public static String getLifeCycleId() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getLifeCycleId ===========================");
            retValue = AppInfo.getLifeCycleId();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getLifeCycleId error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 MD5
     *
     * @return MD5值
     */
    public static String getMD5FingerPrint() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getMD5FingerPrint ===========================");
            retValue = AppInfo.getMD5FingerPrint();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getMD5FingerPrint error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 SHA1 值
     *
     * @return SHA1值
     */
    public static String getSHA1FingerPrint() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getSHA1FingerPrint ===========================");
            retValue = AppInfo.getSHA1FingerPrint();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getSHA1FingerPrint error ", ex);
        }

        return retValue;
    }

    /**************************************DeviceInfo（设备信息）*****************************************************/

    /**
     * 获取 IP 地址
     *
     * @return IP
     */
    public static String getIPAddress() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getIPAddress ===========================");
            retValue = DeviceInfo.getIPAddress();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getIPAddress error ", ex);
        }

        return retValue;
    }

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    public static String getSerial() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getSerial ===========================");
            retValue = DeviceInfo.getSerial();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getSerial error ", ex);
        }

        return retValue;
    }

    /**
     * 获取设备的唯一标识
     *
     * @return 设备的唯一标识
     */
    public static String getDeviceID() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getDeviceID ===========================");
            retValue = DeviceInfo.getDeviceID();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getDeviceID error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 SIM卡提供商名称
     *
     * @return SIM卡提供商名称
     */
    public static String getProviderName() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getProviderName ===========================");
            retValue = DeviceInfo.getProviderName();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getProviderName error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 运存剩余量（MB）
     *
     * @return 运存剩余量
     */
    public static int getAvailableMemorySize() {
        // Returns -1 if DeviceInfo throws. The raw count is reduced to whole megabytes by two
        // integer divisions: 3,221,225,472 / 1024 / 1024 = 3072, and anything below 1,048,576
        // becomes 0. The cast to int comes after the division, so the result fits.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getAvailableMemorySize ===========================");
            long temp = DeviceInfo.getAvailableMemorySize();
            LogUtil.d(TAG, "===========getAvailableMemorySize  " + temp);
            retValue = (int) (temp / 1024 / 1024);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getAvailableMemorySize error ", ex);
        }

        return retValue;
    }

    /**
     * 获取运存总大小（MB）
     *
     * @return 运存总大小
     */
    public static int getTotalMemorySize() {
        // Uses the same megabyte conversion as getAvailableMemorySize and the same -1 result on
        // failure.
        int retValue = -1;
        try {
            long temp = DeviceInfo.getTotalMemorySize();
            LogUtil.d(TAG, "===========TotalMemorySize  " + temp);
            retValue = (int) (temp / 1024 / 1024);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getTotalMemorySize error ", ex);
            LogUtil.d(TAG, "=========================== getTotalMemorySize ===========================");
        }
        return retValue;
    }

    /**
     * 获取电池温度
     *
     * @return 电池温度
     */
    public static float getBatteryTemp() {
        // Returns -1.0 when the query throws; otherwise the value comes unconverted from
        // DeviceInfo.
        float retValue = -1.0f;
        try {
            LogUtil.d(TAG, "=========================== getBatteryTemp ===========================");
            retValue = DeviceInfo.getBatteryTemp();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getBatteryTemp error ", ex);
        }

        return retValue;
    }

    /**
     * 获取电量
     *
     * @return 电量大小
     */
    public static int getBatteryLevel() {
        // Returns -1 on failure; otherwise DeviceInfo's value is passed through unchanged.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getBatteryLevel ===========================");
            retValue = DeviceInfo.getBatteryLevel();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getBatteryLevel error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 SD 卡剩余量（MB）
     *
     * @return SD 卡剩余量
     */
    public static int getRestSDCardSpace() {
        // Converted to megabytes the same way as the memory sizes, with -1 on failure.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getRestSDCardSpace ===========================");
            long temp = DeviceInfo.getRestSDCardSpace();
            LogUtil.d(TAG, "===========getRestSDCardSpace  " + temp);
            retValue = (int) (temp / 1024 / 1024);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getRestSDCardSpace error ", ex);
        }

        return retValue;
    }

    /**
     * 获取 SD 卡总大小（MB）
     *
     * @return SD 卡总大小
     */
    public static int getTotalSDCardSpace() {
        // Uses the same conversion and -1 fallback as getRestSDCardSpace.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getTotalSDCardSpace ===========================");
            long temp = DeviceInfo.getTotalSDCardSpace();
            LogUtil.d(TAG, "===========getTotalSDCardSpace  " + temp);
            retValue = (int) (temp / 1024 / 1024);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getTotalSDCardSpace error ", ex);
        }

        return retValue;
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        // Returns -1 on failure, a value the caller can tell apart from any real width.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getScreenWidth ===========================");
            retValue = DeviceInfo.getScreenWidth();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getScreenWidth error ", ex);
        }

        return retValue;
    }

    /**
     * 获取屏幕高度
     *
     * @return 屏幕高度
     */
    public static int getScreenHeight() {
        // Uses the same -1 fallback as getScreenWidth.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getScreenHeight ===========================");
            retValue = DeviceInfo.getScreenHeight();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getScreenHeight error ", ex);
        }

        return retValue;
    }

    /**
     * 获取所有安装应用
     *
     * @return 应用数组
     */
    public static String[] getAllApps() {
        // Copies the list into an array in the same order. A null or empty list yields null rather
        // than an empty array, and so does an exception.
        String[] retValue = null;
        try {
            List<String> list = DeviceInfo.getAllApps();
            if (list != null && list.size() > 0) {
                retValue = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    retValue[i] = list.get(i);
                }
            }
            LogUtil.d(TAG, "=========================== getAllApps ===========================" + list.size());
        } catch (Exception ex) {
            LogUtil.e(TAG, "getAllApps error ", ex);
        }

        return retValue;
    }

    /**
     * 是否 Root 手机
     *
     * @return boolean值
     */
    public static boolean isRoot() {
        // Returns false when the check throws, so the caller cannot tell a non-rooted device from
        // a failed check; the same holds for every boolean query below.
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== isRoot ===========================");
            retValue = DeviceInfo.isRoot();
        } catch (Exception ex) {
            LogUtil.e(TAG, "isRoot error ", ex);
        }

        return retValue;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    public static String getNetworkType() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getNetworkType ===========================");
            retValue = DeviceInfo.getNetworkType();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getNetworkType error ", ex);
        }

        return retValue;
    }

    /**
     * 获取系统标识
     *
     * @return 系统标识
     */
    public static String getOSName() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getOSName ===========================");
            retValue = DeviceInfo.getOSName();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getOSName error ", ex);
        }

        return retValue;
    }

    /**
     * 获取系统版本
     *
     * @return 系统版本
     */
    public static String getOSVersion() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getOSVersion ===========================");
            retValue = DeviceInfo.getOSVersion();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getOSVersion error ", ex);
        }

        return retValue;
    }

    /**
     * 获取手机名称
     *
     * @return 手机名称
     */
    public static String getDeviceName() {
        String retValue = null;
        try {
            LogUtil.d(TAG, "=========================== getDeviceName ===========================");
            retValue = DeviceInfo.getDeviceName();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getDeviceName error ", ex);
        }
        return retValue;
    }

    /**
     * SD 卡是否挂载
     *
     * @return boolean值
     */
    public static boolean isMountedSDCard() {
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== isMountedSDCard ===========================");
            retValue = DeviceInfo.isMountedSDCard();
        } catch (Exception ex) {
            LogUtil.e(TAG, "isMountedSDCard error ", ex);
        }

        return retValue;
    }

    /**
     * 网络是否可用
     *
     * @return boolean值
     */
    public static boolean isNetworkAvailable() {
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== isNetworkAvailable ===========================");
            retValue = DeviceInfo.isNetworkAvailable();
        } catch (Exception ex) {
            LogUtil.e(TAG, "isNetworkAvailable error ", ex);
        }

        return retValue;
    }

    /**
     * 是否安装
     *
     * @param packageName 包名
     * @return boolean值
     */
    public static boolean isInstalledFirst(String packageName) {
        // Maps to the one-argument DeviceInfo.isInstalled overload; isInstalledSecond uses the
        // overload that also takes a version string.
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== IsInstalledFirst ===========================");
            retValue = DeviceInfo.isInstalled(packageName);
        } catch (Exception ex) {
            LogUtil.e(TAG, "isInstalledFirst error ", ex);
        }

        return retValue;
    }

    /**
     * 是否安装
     *
     * @param packageName 包名
     * @param appVersion  版本
     * @return boolean值
     */
    public static boolean isInstalledSecond(String packageName, String appVersion) {
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== IsInstalledSecond ===========================");
            // The version string is passed as received, with no null or format check in this
            // wrapper.
            retValue = DeviceInfo.isInstalled(packageName, appVersion);
        } catch (Exception ex) {
            LogUtil.e(TAG, "isInstalledSecond error ", ex);
        }

        return retValue;
    }

    /**
     * 是否为电视盒子
     *
     * @return boolean值
     */
    public static boolean isObox() {
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== isObox ===========================");
            retValue = DeviceInfo.isObox();
        } catch (Exception ex) {
            LogUtil.e(TAG, "isObox error ", ex);
        }

        return retValue;
    }

    /**
     * 是否为手机
     *
     * @return boolean值
     */
    public static boolean isMuchPhone() {
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== isMuchPhone ===========================");
            retValue = DeviceInfo.isMuchPhone();
        } catch (Exception ex) {
            LogUtil.e(TAG, "IsMuchPhone error ", ex);
        }

        return retValue;
    }

    /**
     * Activity shared by every task that needs one. It is set by init or setActivity and read when
     * each task runs, and it stays null until one of those has been called.
     */
    public static Activity mainActivity = null;

    /**
     * init maps osInt 1 to osUnity and 2 to osNative; no other value selects a mode.
     */
    private enum OsType {osUnity, osNative}

    /**
     * **************************************SnailUtil （快捷方式工具类）
     *****************************************************/

    /**
     * 开启浏览器
     *
     * @param url 资源路径
     */
    public static void openBrowser(String url) {
        // Opens url through SnailUtil using mainActivity on the main thread; no result is reported
        // back.
        LogUtil.d(TAG, "=========================== before openBrowser ===========================");
        final String urlTmp = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailUtil.openBrowser(mainActivity, urlTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "openBrowser error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after openBrowser ===========================");
    }

    /**
     * 展示 H5
     */
    public static void showWebPage(String url, int gravity, int offsetX, int offsetY, double width, double height) {
        // Converts the gravity code, shows the page on the main thread and keeps the returned
        // dialog for dismissWebPage. The int offsets and the double width and height are passed to
        // SnailUtil unchanged.
        LogUtil.d(TAG, "=========================== before showWebPage ===========================");
        final String urlTmp = url;
        final int gravityTmp = gravity;
        final int offsetXTmp = offsetX;
        final int offsetYTmp = offsetY;
        final double widthTmp = width;
        final double heightTmp = height;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int gravityNum = toGravity(gravityTmp);
                    dialog = SnailUtil.showWebPage(mainActivity, urlTmp, gravityNum, offsetXTmp, offsetYTmp, widthTmp, heightTmp);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "showWebPage error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after showWebPage ===========================");
    }

    /**
     * Maps codes 0 to 10 to android.view.Gravity flags: single edges for 0 to 3, centre variants
     * for 4 to 6 and corner combinations for 7 to 10, so 9 gives RIGHT | TOP. Any other code,
     * negative included, yields -1, which showWebPage still passes on as is.
     */
    private static int toGravity(int gravity) {
        int retValue = -1;
        switch (gravity) {
            case 0:
                retValue = Gravity.LEFT;
                break;
            case 1:
                retValue = Gravity.TOP;
                break;
            case 2:
                retValue = Gravity.RIGHT;
                break;
            case 3:
                retValue = Gravity.BOTTOM;
                break;
            case 4:
                retValue = Gravity.CENTER;
                break;
            case 5:
                retValue = Gravity.CENTER_VERTICAL;
                break;
            case 6:
                retValue = Gravity.CENTER_HORIZONTAL;
                break;
            case 7:
                retValue = Gravity.LEFT | Gravity.TOP;
                break;
            case 8:
                retValue = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 9:
                retValue = Gravity.RIGHT | Gravity.TOP;
                break;
            case 10:
                retValue = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        return retValue;
    }

    /**
     * 取消 H5
     */
    public static void dismissWebPage() {
        // Closes the stored dialog if there is one, and the reference is kept afterwards. Being
        // posted, it runs after a showWebPage posted earlier from the same thread, so a show
        // followed by a dismiss closes the page just shown.
        LogUtil.d(TAG, "=========================== before dismissWebPage ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    LogUtil.e(TAG, "dismissWebPage error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after dismissWebPage ===========================");
    }

    /**
     * 获取资源 ID
     *
     * @param name 资源 name
     * @param type 资源 type
     */
    public static int getResourceId(String name, String type) {
        // Returns -1 on failure; otherwise the id from AppInfo.getResId for the given name and
        // type.
        int retValue = -1;
        try {
            LogUtil.d(TAG, "=========================== getResourceId ===========================");
            retValue = AppInfo.getResId(name, type);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getResourceId error ", ex);
        }

        return retValue;
    }


    /**
     * 清理后台进程
     */
    public static void clearBackgroundProcess() {
        // The result arrives as ClearBackgroundProcessFinish with true, resultCode and freeSize,
        // for example data "true,0,512". The leading true is sent whatever resultCode holds.
        LogUtil.d(TAG, "=========================== before clearBackgroundProcess ===========================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailUtil.clearBackgroundProcess(new SnailUtil.ClearProcessCallbackListener() {
                        @Override
                        public void onFinish(int resultCode, int freeSize) {
                            LogUtil.d(TAG, "====================ClearBackgroundProcessFinish resultCode is " + resultCode + " freeSize is " + freeSize);
                            sendMessageToPlatform("ClearBackgroundProcessFinish", true, resultCode, freeSize);
                        }
                    });

                } catch (Exception ex) {
                    LogUtil.e(TAG, "clearBackgroundProcess error ", ex);
                }
            }
        });
        LogUtil.d(TAG, "=========================== after clearBackgroundProcess ===========================");
    }

    /**
     * 请求权限
     *
     * @param permission 权限名
     */
    public static void requestPermission(final String permission){
        // Checks the permission on the main thread first. If it is already granted, the answer is
        // true with the requested name at once. Otherwise SnailUtil asks through mainActivity, and
        // the listener answers true or false with the name it reports. Errors go through
        // android.util.Log with the message only and no stack trace.
        Log.d(TAG, "======================================   before requestPermission  =========================================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!SnailUtil.checkPermissionGranted(permission)) {
                        SnailUtil.requestPermission(mainActivity, permission, new PermissionListener() {
                            @Override
                            public void onGranted(String grantedPermission) {
                                sendMessageToPlatform("RequestPermission", true ,grantedPermission);
                            }

                            @Override
                            public void onDenied(String deniedPermission) {
                                sendMessageToPlatform("RequestPermission", false ,deniedPermission);
                            }
                        });
                    } else {
                        sendMessageToPlatform("RequestPermission", true ,permission);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "requestPermission Exception " + e.getMessage());
                }
            }
        });

        Log.d(TAG, "======================================   after requestPermission  =========================================");
    }

    /**
     * 违规安装软件 & 运行软件监听，适用于轻量级sdk调用
     *
     * @param illegalInstallApp 违规应用包名集合
     * @param illegalRunningApp 违规应用 activity 集合
     */
    public static void startIllegalAppWatcher(final String[]  illegalInstallApp,final String[] illegalRunningApp){
        // Both arrays are captured by reference and not copied, so any change the caller makes to
        // them before the task runs is seen by SnailUtil. The parameters are final so the Runnable
        // can use them.
        Log.d(TAG, "======================================   before startIllegalAppWatcher  =========================================");

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailUtil.startIllegalAppWatcher(mainActivity, illegalInstallApp, illegalRunningApp);
                } catch (Exception e) {
                    Log.e(TAG, "startIllegalAppWatcher Exception " + e.getMessage());
                }
            }
        });
        Log.d(TAG, "======================================   after startIllegalAppWatcher  =========================================");
    }

    /**
     * 停止违规安装软件 & 运行软件监听
     */
    public static void stopIllegalAppWatcher(){
        // Posted like the start call, so a stop issued after a start from the same thread runs
        // after it.
        Log.d(TAG, "======================================   before stopIllegalAppWatcher  =========================================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailUtil.stopIllegalAppWatcher();
                } catch (Exception e) {
                    Log.e(TAG, "stopIllegalAppWatcher Exception " + e.getMessage());
                }
            }
        });
        Log.d(TAG, "======================================   after stopIllegalAppWatcher  =========================================");
    }

    /**
     * 判断应用是否首次安装或更新安装
     * 注意: 不适用其他类型平台
     *
     * @return boolean值
     */
    public static boolean isUpgradeInstall() {
        // Returns false when AppInfo throws, the same as when the app is neither newly installed
        // nor upgraded.
        boolean retValue = false;
        try {
            LogUtil.d(TAG, "=========================== isUpgradeInstall ===========================");
            retValue = AppInfo.isUpgradeInstall();
        } catch (Exception ex) {
            LogUtil.e(TAG, "isUpgradeInstall error ", ex);
        }
        return retValue;
    }

    /**
     * **********************************************多语言**********************************************************
     */

    /**
     * 多语言选择
     */
    public static void showSelectLanguageDialog() {
        // Shows the language picker on the main thread, and each selection the callback reports is
        // forwarded as DealSelectLanguage with true and the language.
        Log.d(TAG, "======================================   before showSelectLanguageDialog  =========================================");

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailUtil.showSelectLanguageDialog(mainActivity,new SelectResultCallback() {
                        @Override
                        public void dealSelectLanguage(String language) {
                            sendMessageToPlatform("DealSelectLanguage", true, language);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "showSelectLanguageDialog Exception " + e.getMessage());
                }
            }
        });
        Log.d(TAG, "======================================   after showSelectLanguageDialog  =========================================");
    }

    /**
     * 多语言选择 首次进入时使用
     */
    public static void showSelectLanguageDialogAtLaunch() {
        // Launch-time variant; its selections are reported under DealSelectLanguageAtLaunch, so
        // the platform receives them through a callback separate from the normal picker's.
        Log.d(TAG, "======================================   before showSelectLanguageDialogAtLaunch  =========================================");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnailUtil.showSelectLanguageDialogAtLaunch(mainActivity,new SelectResultCallback() {
                        @Override
                        public void dealSelectLanguage(String language) {
                            sendMessageToPlatform("DealSelectLanguageAtLaunch", true, language);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "showSelectLanguageDialogAtLaunch Exception " + e.getMessage());
                }
            }
        });
        Log.d(TAG, "======================================   after showSelectLanguageDialogAtLaunch  =========================================");
    }

    /**
     * 获取已保存的语言
     *
     * @return 语言
     */
    public static String getSelectedLanguage() {
        // Falls back to the empty string when SnailUtil throws, so an empty result can also mean
        // failure.
        String retValue = "";
        try {
            LogUtil.d(TAG, "=========================== getSelectedLanguage ===========================");
            retValue = SnailUtil.getSelectedLanguage();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getSelectedLanguage error ", ex);
        }
        return retValue;
    }

    /**
     * 保存选择的语言
     *
     * @param selectedLanguage 语言
     * @return 空
     */
    public static String setSelectedLanguage(String selectedLanguage) {
        // Stores the language synchronously on the caller's thread. The return value is the
        // initial empty string whatever the input or outcome.
        String retValue = "";
        try {
            LogUtil.d(TAG, "=========================== setSelectedLanguage ===========================");
            SnailUtil.setSelectedLanguage(selectedLanguage);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getSelectedLanguage error ", ex);
        }
        return retValue;
    }

    /**
     * 检测补丁
     *
     * @param  url                    请求地址
     */
    public static void checkNewPatch(String url) {
        // Runs on the caller's thread, unlike checkNewVersion, and reports nothing to the
        // platform. The after log sits inside the try, so it appears only when the check did not
        // throw.
        try {
            LogUtil.d(TAG, "===========================   before checkNewPatch ===========================");
            SnailUtil.checkNewPatch(url);
            LogUtil.d(TAG, "===========================   after checkNewPatch ===========================");

        } catch (Exception ex) {
            LogUtil.e(TAG, "checkNewPatch error ", ex);
        }

    }

    /**
     * 获取核心数
     *
     * @return 核心数
     */
    public static int getCpuCores() {
        // Falls back to one core when DeviceInfo throws, so a failed query returns a usable
        // positive count and never 0 or -1.
        int retValue = 1;
        try {
            LogUtil.d(TAG, "=========================== getCpuCores ===========================");
            retValue = DeviceInfo.getCpuCores();
        } catch (Exception ex) {
            LogUtil.e(TAG, "getCpuCores error ", ex);
        }
        return retValue;
    }

    /**
     * Synchronous: it reads mainActivity at call time and calls SnailUtil.installApp on the
     * caller's thread, without posting to the main handler, and reports nothing back to the
     * platform.
     */
    public static void installApp(final String apkPath){
        try {
            LogUtil.d(TAG, "=========================== installApp ===========================");
            SnailUtil.installApp(mainActivity, apkPath);
        } catch (Exception ex) {
            LogUtil.e(TAG, "installApp error ", ex);
        }
    }

}
