/*
 * Reports game lifecycle events over HTTP through two channels. The first posts a form-encoded
 * line to the URL given to init. The second posts JSON to endpoints formed by joining the
 * collection address, "/api/comm/" and an action name. init must run first: while sUrl or
 * collectionAddress is empty, the matching channel skips its sends and writes a debug log. Static
 * session fields (account, role name, server id and server ip) are cleared by launch, set by login
 * and createRole, and read by every later event. onStart stores a timestamp that onStop turns into
 * whole seconds of play, and failed loadResource and login calls attach a zip of the game file
 * path.
 */
package com.snail.mobilesdk.collect.action;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.snail.mobilesdk.collect.GameScene;
import com.snail.mobilesdk.collect.crash.CatcherInfo;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.core.util.LogPoster;

import java.io.File;

import org.json.JSONObject;

/**
 * 操作记录类：用于记录或统计用户的一系列操作
 */
public class ActionLog {

    public static final String TAG = "ActionLog";

    /**
     * These ids are sent as act_id on the form channel only; the JSON channel uses its own numbers
     * (0, 3, 4, 5, 7), which getActionJson switches on.
     */
    public static final int ACTION_ON_START = 10; // 游戏窗口切换到前台，显示游戏内容
    public static final int ACTION_ON_STOP = 20; // 游戏窗口切换到后台，非游戏界面
    public static final int ACTION_ACTIVATE = 30; // 激活
    public static final int ACTION_LOAD_RESOURCE = 31; // 加载资源
    public static final int ACTION_LAUNCH = 32; // 启动游戏
    public static final int ACTION_EXIT = 33; // 退出游戏
    public static final int ACTION_LOGIN = 2; // 登录
    public static final int ACTION_CREATE_ROLE = 3; // 创建角色

    /**
     * Passed to HttpUtil.postActionData together with each JSON body.
     */
    private static final String PARAMS = "params";
    /**
     * getExtendData puts this before every extend_data field and after the last one.
     */
    private static final String LINE_SEPARATOR = "|";
    /**
     * Sent as c_type on the form channel and ctype in the JSON bodies.
     */
    private static final int TYPE_ANDROID = 19; // Android
    /**
     * Joined between collectionAddress and an action name, so an address "x" with "login" gives
     * "x/api/comm/login".
     */
    private static final String DIRECTORY_APPEND = "/api/comm/";// 路径
    /**
     * While this is empty, sendActionLog returns without sending anything.
     */
    private static String sUrl = "";
    private static int sGameId = 0;
    private static String sChannelId = "";
    private static String sResolution = "";
    /**
     * The server and account fields start empty, are cleared by launch, and are filled by login;
     * they are read when each event is built, not when it is queued.
     */
    private static int sServerId = 0;
    private static String sServerIp = "";
    private static String sAccount = "";
    private static String sRoleName = "";
    /**
     * Milliseconds set by onStart and reset to 0 by onStop.
     */
    private static long actTime = 0l;
    // 收集日志的服务器
    private static String collectionAddress = "";

    /**
     * The resolution is captured once here as width*height and reused by every later form event;
     * an empty address turns off all the JSON endpoints.
     */
    public static void init(String url, int gameId, String channelId, String address) {
        sUrl = url;
        sGameId = gameId;
        sChannelId = channelId;
        sResolution = CommonUtil.getScreenWidth() + "*" + CommonUtil.getScreenHeight();
        collectionAddress = address;
    }

    /**
     * @deprecated 使用带第四个参数的方法
     */
    @Deprecated
    public static void init(String url, int gameId, String channelId) {
        // Passing an empty collection address leaves only the form channel active.
        init(url, gameId, channelId, "");
    }

    public static void onStop() {
        // Integer division drops the remainder: a start at 1,000,000 ms and a stop at 1,065,500 ms
        // give 65,500 / 1000 = 65 seconds.
        int putTime = (int) ((System.currentTimeMillis() - actTime) / 1000);
        LogUtil.d(TAG, "putTime is " + putTime);
        // withPlayInfo is true, so extend_data ends with "<sceneId>:65|" for the example above.
        sendActionLog(ACTION_ON_STOP, 0, 0, true, putTime);
        // Cleared so the stored start time is not reused; the next onStart sets it again.
        actTime = 0l;
    }

    public static void onStart() {
        actTime = System.currentTimeMillis();
        // The start event reports act_result 1, while stop reports 0, and start carries no play
        // time.
        sendActionLog(ACTION_ON_START, 1, 0, false, 0);
    }

    /**
     * 客户端激活，记录第一次安装游戏时的数据
     */
    public static void activate() {
        // Both sends happen only when CommonUtil.isFirstLaunch is true; on any other launch this
        // method does nothing.
        if (CommonUtil.isFirstLaunch()) {
            sendActionLog(ACTION_ACTIVATE, 0, 0, false, 0);

            // 将数据发送给收集日志的服务器
            if (TextUtils.isEmpty(collectionAddress)) {
                Log.d(TAG, "actionAddress is empty!");
            } else {
                String activate = collectionAddress + DIRECTORY_APPEND + "activate";
                // JSON action id 0 falls to the default branch, so only device fields are sent,
                // with no result or server data.
                sendActionToServer(activate, 0, 0, 0);
            }
        }
    }

    /**
     * 启动游戏
     */
    public static void launch() {
        // Session fields are cleared first, so this launch event and any event before the next
        // login carry server 0 and an empty account and role.
        sServerId = 0;
        sServerIp = "";
        sAccount = "";
        sRoleName = "";
        sendActionLog(ACTION_LAUNCH, 0, 0, false, 0);

        // 将数据发送给收集日志的服务器
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "actionAddress is empty!");
        } else {
            String appStart = collectionAddress + DIRECTORY_APPEND + "appStart";
            sendActionToServer(appStart, 0, 0, 0);
        }
    }

    /**
     * 加载游戏资源
     *
     * @param success 是否成功
     */
    public static void loadResource(boolean success, int source) {
        int result = success ? 1 : 0;
        sendActionLog(ACTION_LOAD_RESOURCE, result, 0, false, 0);

        // 将数据发送给收集日志的服务器
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "actionAddress is empty!");
        } else {
            File zipFile = null;
            // A zip is built only on failure; on success null is passed as the file.
            if (!success) {
                zipFile = zipFile();
            }
            String loadSrc = collectionAddress + DIRECTORY_APPEND + "loadSrc";
            // JSON action id 3 adds actTime (the source) and actResult but no server fields.
            sendActionToServerWithFile(loadSrc, zipFile, 3, source, success ? 1 : 0);
        }
    }

    /**
     * @deprecated 使用带事件来源的方法
     */
    @Deprecated
    public static void loadResource(boolean success) {
        loadResource(success, 0);
    }

    /**
     * 登录
     *
     * @param account 用户id
     * @param name    角色名
     * @param success 是否登录成功
     * @param source  事件来源
     */
    public static void login(String account, String name, int serverId, String serverIP,
                             boolean success, int source) {
        int result = success ? 1 : 0;
        // The fields are stored before sending, so this login event already carries them and every
        // later event reuses them.
        sAccount = account;
        sRoleName = name;
        sServerId = serverId;
        sServerIp = serverIP;
        sendActionLog(ACTION_LOGIN, result, source, false, 0);
        File zipFile = null;
        // 将数据发送给收集日志的服务器
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "actionAddress is empty!");
        } else {
            if (!success) {
                // The zip is built only when the collection address is set and the login failed,
                // so no work is done while the JSON channel is off.
                zipFile = zipFile();
            }
            String login = collectionAddress + DIRECTORY_APPEND + "login";

            // Action id 4 falls through cases 4 and 5 into 3, sending serverId, serverIp, actTime
            // and actResult.
            sendActionToServerWithFile(login, zipFile, 4, source, success ? 1 : 0);
        }
    }

    /**
     * 创建角色
     *
     * @param name    新建角色名
     * @param source  事件来源
     * @param success 是否成功
     */
    public static void createRole(String name, int source, boolean success) {
        // Only the role name changes; account and server values from login stay as they were.
        sRoleName = name;
        sendActionLog(ACTION_CREATE_ROLE, success ? 1 : 0, source, false, 0);

        // 将数据发送给收集日志的服务器
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "actionAddress is empty!");
        } else {
            String createRole = collectionAddress + DIRECTORY_APPEND + "createRole";
            // Action id 5 sends the same field set as login: the server fields followed by actTime
            // and actResult.
            sendActionToServer(createRole, 5, source, success ? 1 : 0);
        }
    }

    /**
     * @deprecated 使用带事件来源的方法
     */
    @Deprecated
    public static void createRole(String name) {
        createRole(name, 0, true);
    }

    /**
     * 进入游戏
     */
    public static void enterGame() {
        // Only the JSON channel is used here; no form-encoded event is sent.
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "actionAddress is empty!");
        } else {
            String enterGame = collectionAddress + DIRECTORY_APPEND + "intoGame";
            // Action id 7 adds serverId and serverIp but no actTime or actResult, so source and
            // the success flag are ignored.
            sendActionToServer(enterGame, 7, 0, 0);
        }
    }

    /**
     * 退出游戏
     */
    public static void exit(int putTime) {
        // Unlike onStop, the play time comes from the caller, and actTime is left untouched.
        sendActionLog(ACTION_EXIT, 0, 0, true, putTime);
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "actionAddress is empty!");
        } else {
            String logoutGame = collectionAddress + DIRECTORY_APPEND + "logoutGame";
            // Same action id 7 as enterGame; only the endpoint name tells the two apart.
            sendActionToServer(logoutGame, 7, 0, 0);
        }
    }

    /**
     * Builds a '&'-joined key=value body from the session fields read at call time plus device
     * data, then posts it to sUrl; both callbacks only log, and nothing retries a failed send.
     */
    private static void sendActionLog(final int actId, int actResult, int source, boolean withPlayInfo,
                                      int playTime) {
        if (TextUtils.isEmpty(sUrl)) {
            Log.d(TAG, "sendActionLog url is empty");
            return;
        }
        String ip = CommonUtil.getIPAddress();
        String macAddress = CommonUtil.getMacAddress();

        StringBuilder builder = new StringBuilder();
        builder.append("game_id=").append(sGameId).append("&");
        builder.append("server_id=").append(sServerId).append("&");
        builder.append("act_id=").append(actId).append("&");
        builder.append("act_result=").append(actResult).append("&");
        builder.append("act_time=").append(source).append("&");
        builder.append("acount=").append(sAccount).append("&");
        builder.append("role_name=").append(sRoleName).append("&");
        builder.append("c_ip=").append(ip).append("&");
        builder.append("c_type=").append(TYPE_ANDROID).append("&");
        builder.append("server_ip=").append(sServerIp).append("&");
        builder.append("mac_addr=").append(macAddress).append("&");
        // The lifecycle id is the same value the JSON bodies send as "lifespan".
        builder.append("start_id=").append(CommonUtil.getLifeCycleId())
                .append("&");
        // extend_data goes last, and its value holds '|' separators rather than '&'.
        builder.append("extend_data=").append(getExtendData(withPlayInfo, playTime));
        LogUtil.v(TAG, builder.toString());
        LogPoster.getInstance().postLog("正在发送数据：" + builder.toString());
        // actId is final so the anonymous callbacks can include it in their log lines.
        HttpUtil.post(sUrl, builder.toString(), new HttpUtil.HttpCallbackListener() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "send action " + actId + " result is " + result);
                LogPoster.getInstance().postLog("事件" + actId + "发送成功！");
            }

            @Override
            public void onFailure(String errorMsg, Throwable tr) {
                LogUtil.e(TAG, "send action log failed: " + errorMsg, tr);
                LogPoster.getInstance().postLog("事件" + actId + "发送失败！错误信息:" + errorMsg);
            }

        });
    }

    /**
     * Produces a fixed-order pipe-delimited string in which every field has a separator in front
     * and the string ends with one. Without play info it looks like
     * "|abi||display|||device|Android ver|root|guid|provider|net|w*h|appver|channel|". With play
     * info it adds "scene:seconds|", where an unset scene gives ":65|".
     */
    private static String getExtendData(boolean withPlayInfo, int playTime) {
        StringBuilder builder = new StringBuilder();
        builder.append(LINE_SEPARATOR);

        // CPU框架
        builder.append(Build.CPU_ABI);

        builder.append(LINE_SEPARATOR);
        // IMSI
        builder.append("");

        builder.append(LINE_SEPARATOR);
        // 系统版本
        builder.append(Build.DISPLAY);

        builder.append(LINE_SEPARATOR);
        // GPU信息
        builder.append("");

        builder.append(LINE_SEPARATOR);
        // 外存
        builder.append("");

        builder.append(LINE_SEPARATOR);
        // 机型
        builder.append(CommonUtil.getDeviceName());

        builder.append(LINE_SEPARATOR);
        // Android版本
        builder.append("Android ").append(Build.VERSION.RELEASE);

        builder.append(LINE_SEPARATOR);
        // 是否Root
        builder.append(CommonUtil.isRoot());

        builder.append(LINE_SEPARATOR);
        // GUID
        builder.append(CommonUtil.getDeviceID());

        builder.append(LINE_SEPARATOR);
        // SIM卡运营商
        builder.append(CommonUtil.getProviderName());

        builder.append(LINE_SEPARATOR);
        // 网络类型
        builder.append(CommonUtil.getNetworkType());

        builder.append(LINE_SEPARATOR);
        // 分辨率
        builder.append(sResolution);

        builder.append(LINE_SEPARATOR);
        // 版本号
        builder.append(CommonUtil.getAppVersion());

        builder.append(LINE_SEPARATOR);
        // 渠道id
        builder.append(sChannelId);

        builder.append(LINE_SEPARATOR);
        // Only onStop and exit ask for play info, so only their lines end with the extra scene and
        // time field.
        if (withPlayInfo) {
            // 场景id：游玩时长
            builder.append(GameScene.getSceneId()).append(":").append(playTime);
            builder.append(LINE_SEPARATOR);
        }

        return builder.toString();
    }

    /**
     * Builds the JSON for actId, logs it, and posts it to the endpoint with no file; the callbacks
     * only log.
     */
    private static void sendActionToServer(String actionAddress, final int actId, int source,
                                           int isSuccess) {
        String json = getActionJson(actId, source, isSuccess);
        LogUtil.d(TAG, "sendActionToServer json is " + json);
        LogPoster.getInstance().postLog("url is:" + actionAddress + ",\nsendActionToServer json is " + json);
        HttpUtil.postActionData(actionAddress, PARAMS, json, null, null, new HttpUtil.HttpCallbackListener() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "sendActionToServer onSuccess " + result);
                LogPoster.getInstance().postLog("sendActionToServer onSuccess " + result);

            }

            @Override
            public void onFailure(String errorMsg, Throwable ex) {
                LogUtil.e(TAG, "sendActionToServer onFailure " + errorMsg, ex);
                LogPoster.getInstance().postLog("sendActionToServer onFailure:" + errorMsg);

            }
        });

    }

    /**
     * Same as sendActionToServer except that zipFile is passed through, and it may be null.
     */
    private static void sendActionToServerWithFile(String actionAddress, File zipFile,
                                                   final int actId, int source, int isSuccess) {
        String json = getActionJson(actId, source, isSuccess);

        LogUtil.d(TAG, "sendActionToServerWithFile json is " + json);
        LogPoster.getInstance().postLog("sendActionToServerWithFile url is " + actionAddress + ",\n json is " + json);
        HttpUtil.postActionData(actionAddress, PARAMS, json, zipFile, null, new HttpUtil.HttpCallbackListener() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "sendActionToServerWithFile onSuccess " + result);
                LogPoster.getInstance().postLog("sendActionToServerWithFile onSuccess " + result);
            }

            @Override
            public void onFailure(String errorMsg, Throwable ex) {
                LogUtil.e(TAG, "sendActionToServerWithFile onFailure " + errorMsg, ex);
                LogPoster.getInstance().postLog("sendActionToServerWithFile onFailure:" + errorMsg);
            }
        });

    }

    /**
     * 发送帧率数据
     */
    public static void sendDeviceFrame(int frame) {
        // Frame data goes only to the JSON channel and is skipped while the collection address is
        // empty.
        if (TextUtils.isEmpty(collectionAddress)) {
            Log.d(TAG, "sendDeviceFrame actionAddress is empty!");
        } else {
            // Any exception from building or posting the request is caught and logged here, so the
            // caller never sees it.
            try {
                String json = getFrameJson(frame);
                String frameUrl = collectionAddress + DIRECTORY_APPEND + "frame";
                LogPoster.getInstance().postLog("method sendDeviceFrame address is:" + frameUrl);
                HttpUtil.postActionData(frameUrl, PARAMS, json, null, null
                        , new HttpUtil.HttpCallbackListener() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d(TAG, "sendDeviceFrame onSuccess " + result);
                                LogPoster.getInstance().postLog("sendDeviceFrame onSuccess " + result);
                            }

                            @Override
                            public void onFailure(String errorMsg, Throwable e) {
                                LogUtil.e(TAG, "sendDeviceFrame onFailure " + errorMsg, e);
                                LogPoster.getInstance().postLog("sendDeviceFrame onFailure " + errorMsg);
                            }
                        });
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the frame JSON from device fields plus the frame value; unlike getActionJson it sends
     * no root flag, guid, resolution or version.
     */
    private static String getFrameJson(int frame) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ctype", TYPE_ANDROID);
            jsonObject.put("gameId", sGameId);
            jsonObject.put("arch", CommonUtil.getCpuFramework());

            // costRam is divided by 1024 once and restRam twice, so 2,147,483,648 becomes
            // "2097152" and "2048" respectively; both are sent as strings.
            jsonObject.put("costRam", String.valueOf(CommonUtil.getCostMemorySize() / 1024));
            jsonObject.put("restRam", String.valueOf(CommonUtil.getAvailableMemorySize() / 1024 / 1024));
            jsonObject.put("device", CommonUtil.getDeviceName());
            jsonObject.put("osver", CommonUtil.getOSVersion());
            jsonObject.put("networkState", CommonUtil.getNetworkType());
            jsonObject.put("channelId", sChannelId);
            jsonObject.put("lifespan", CommonUtil.getLifeCycleId());
            jsonObject.put("frame", frame);
        } catch (Exception e) {
            Log.e(TAG, "method getFrameJson " + e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * Puts the device fields shared by every action, then adds extra fields chosen by actionId;
     * any exception is logged and the partial object is returned.
     */
    private static String getActionJson(int actionId, int source, int isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            // 游戏id
            jsonObject.put("gameId", sGameId);
            // 系统类型，19表示Android
            jsonObject.put("ctype", TYPE_ANDROID);
            // CPU框架
            jsonObject.put("arch", CommonUtil.getCpuFramework());
            // 剩余内存
            jsonObject.put("fmemory", String.valueOf(CommonUtil.getAvailableMemorySize() / 1024 / 1024));
            // 机型
            jsonObject.put("device", CommonUtil.getDeviceName());
            // 系统版本
            jsonObject.put("osver", CommonUtil.getOSVersion());
            // 是否Root
            jsonObject.put("isRoot", CommonUtil.isRoot() ? 1 : 0);
            // GUID
            jsonObject.put("guid", CommonUtil.getDeviceID());
            // 网络类型
            jsonObject.put("networkState", CommonUtil.getNetworkType());
            // 分辨率
            jsonObject.put("dpi", CommonUtil.getScreenHeight() + "*" + CommonUtil.getScreenWidth());
            // 版本号
            jsonObject.put("version", CommonUtil.getAppVersion());
            // 渠道id
            jsonObject.put("channelId", sChannelId);
            // 生命周期
            jsonObject.put("lifespan", CommonUtil.getLifeCycleId());
            // Cases 4 and 5 have no break, so they add the server fields and then fall into case
            // 3, which adds actTime and actResult.
            switch (actionId) {
                // 登录
                case 4:
                    // 创建角色
                case 5:
                    // 服务器id
                    jsonObject.put("serverId", sServerId);
                    // 服务器ip
                    jsonObject.put("serverIp", sServerIp);
                    // 加载游戏源
                case 3:
                    // 事件来源
                    jsonObject.put("actTime", source);
                    // 事件成功与否
                    jsonObject.put("actResult", isSuccess);
                    break;
                // Case 6 has no body of its own and shares case 7's server fields.
                case 6:
                // 进入游戏、退出游戏
                case 7:
                    // 服务器id
                    jsonObject.put("serverId", sServerId);
                    // 服务器ip
                    jsonObject.put("serverIp", sServerIp);
                    break;
                // Other ids, such as 0 from activate and launch, get only the shared device
                // fields.
                default:
                    break;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return jsonObject.toString();
    }

    /**
     * 压缩游戏文件
     */
    private static File zipFile() {
        File zipFile = null;
        // An empty path skips zipping, so null is returned.
        String path = CatcherInfo.getInstance().getGameFilePath();
        if (!TextUtils.isEmpty(path)) {
            try {
                // The zip's file name is returned; an empty name leaves the result null.
                String fileName = FileUtil.zipFile(path, 500);
                if (!TextUtils.isEmpty(fileName)) {
                    zipFile = new File(fileName);
                }
            } catch (Exception ex) {
                // Failures are only logged, and null is returned, so the caller sends the event
                // without an attachment.
                Log.e(TAG, "method zipFile " + ex.getMessage(), ex);
            }

        }
        return zipFile;
    }
}
