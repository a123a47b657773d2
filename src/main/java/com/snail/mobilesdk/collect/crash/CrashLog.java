/*
 * Sets up Java and native crash capture, sends crash, upgrade and log-file reports to servers, and
 * shows a one-time dialog asking the player for a phone number. initExceptionCatcher is the entry
 * point: it may show the dialog, then installs JavaExceptionHandler and GoogleBreakpad using
 * values from the CatcherInfo singleton, which must already be filled in. The send and upload
 * methods assemble form strings or a JSON body from CatcherInfo, CommonUtil and GameScene,
 * optionally zip files through FileUtil, and pass everything to HttpUtil. Results come back
 * through the caller's listener.
 */
package com.snail.mobilesdk.collect.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.snail.mobilesdk.collect.GameScene;
import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;
import com.pelverel.googlebreakpad.GoogleBreakpad;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashLog {

    public static final String TAG = "CrashLog";

    /**
     * Flag file under SC_PATH: the phone-number dialog is shown only while the file holds exactly
     * "0", and it is rewritten to "1" before the dialog is shown.
     */
    public static final String SC_FILE = "s_c";

    public static final String SC_PATH = "crash/";

    /**
     * Form field name under which sendUpdateInfo and sendJavaCrash send their JSON body.
     */
    private static final String UPLOAD_PARAMS = "params";

    /**
     * Meta-data key passed to CommonUtil.getHostUrl so that the phone-number endpoint can be
     * redirected.
     */
    public static final String HOST_META_DATA = "com.snail.mobilesdk.CRASHLOG_HOST";

    /**
     * 初始化异常信息捕获
     *
     * @param act         当前Activity实例
     * @param catcherInfo 崩溃信息组装参数
     */
    public static void initExceptionCatcher(final Activity act, CatcherInfo catcherInfo, boolean showDialog) {
        // Writing "1" before the dialog appears means it is shown at most once, even if the player
        // never answers. An empty or missing file, or any other value, skips the dialog.
        if (showDialog) {
            String value = FileUtil.readFrom(SC_PATH, SC_FILE);
            LogUtil.d(TAG, "readFromSC value is " + value);
            if (!TextUtils.isEmpty(value) && value.equals("0")) {
                FileUtil.writeTo(SC_PATH, SC_FILE, "1");
                showSubmitPhoneNumberDialog(act);
            }
        }

        //处理异常
        setupExceptionHandler(catcherInfo);
    }



    @Deprecated
    public static void sendUpdateInfo(String url, HttpUtil.HttpCallbackListener listener) {
        // Builds a form string that ends with a trailing "&". Here networkState comes from
        // getNetWorkType (1 for Wi-Fi, 0 for mobile, -1 otherwise), whereas the other senders use
        // CommonUtil.getNetworkType.
        StringBuilder sb = new StringBuilder();
        sb.append("gameId=").append(CatcherInfo.getInstance().getGameId()).append("&");
        sb.append("deviceType=").append(CommonUtil.getDeviceName()).append("&");
        sb.append("networkState=").append(getNetWorkType()).append("&");
        sb.append("channel=").append(CatcherInfo.getInstance().getChannelName()).append("&");
        sb.append("version=").append(CommonUtil.getAppVersion()).append("&");
        sb.append("sceneid=").append(GameScene.getSceneId()).append("&");
        sb.append("lifespan=").append(CommonUtil.getLifeCycleId()).append("&");
        LogUtil.d(TAG, "upUpdateNetWorkState sb is " + sb.toString());
        HttpUtil.post(url, sb.toString(), listener);
    }

    public static void sendkartunToServer(String url, HttpUtil.HttpCallbackListener listener){
        // Sends the channel id alongside the channel name and has no trailing separator. Values
        // are appended without URL encoding.
        StringBuilder sb = new StringBuilder();
        sb.append("deviceType=").append(CommonUtil.getDeviceName()).append("&");
        sb.append("networkState=").append(CommonUtil.getNetworkType()).append("&");
        sb.append("channel=").append(CatcherInfo.getInstance().getChannelName()).append("&");
        sb.append("channelId=").append(CatcherInfo.getInstance().getChannelID()).append("&");
        sb.append("version=").append(CommonUtil.getAppVersion()).append("&");
        sb.append("lifespan=").append(CommonUtil.getLifeCycleId()).append("&");
        sb.append("gameId=").append(CatcherInfo.getInstance().getGameId());
        LogUtil.d(TAG, "sendkartunToServer sb is " + sb.toString());
        HttpUtil.post(url, sb.toString(), listener);
    }

    /**
     * 上传日志文件
     *
     * @param url          上传地址
     * @param filepath     文件地址
     * @param gameActionId gameActionId 动作值
     * @param listener     处理回调
     */
    public static void uploadLogFile(String url,
                                     String filepath,
                                     String gameActionId,
                                     HttpUtil.HttpCallbackListener listener) {
        // An empty url or path is reported through the listener instead of being thrown, so
        // listener must be non-null. The file is sent as is, with gameActionId under the field
        // "id" and no second file.
        if (TextUtils.isEmpty(url)) {
            listener.onFailure("address is null", new RuntimeException("address is null"));
            return;
        }

        if (TextUtils.isEmpty(filepath)) {
            listener.onFailure("filepath is null", new RuntimeException("filepath is null"));
            return;
        }

        File crashLogFile = new File(filepath);

        HttpUtil.postErrorWithFile(url, "id", gameActionId, crashLogFile, null, listener);

    }

    public static void uploadLogFileByZip(String url, String filepath, String gameActionId, int maxLength,
                                          HttpUtil.HttpCallbackListener listener) {

        // filepath must be non-null, and an empty path returns without calling the listener. If
        // zipping yields no path, the request is still sent with a null file. Any exception from
        // zipping or posting is logged and reported to listener.onFailure.
        if (!filepath.isEmpty()) {
            try {
                String zipFilePath = FileUtil.zipFile(filepath, maxLength);
                File crashLogFile = null;
                if (!TextUtils.isEmpty(zipFilePath)) {
                    crashLogFile = new File(zipFilePath);
                }

                HttpUtil.postActionData(url, "id", gameActionId, crashLogFile, null, listener);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                listener.onFailure(e.getMessage(), e);
            }

        }


    }

    /**
     * Same flow as uploadLogFileByZip, except that the request goes through
     * HttpUtil.syncPostActionData.
     */
    public static void syncUploadLogFileByZip(String url, String filePath, String gameActionId, int maxSize,
                                              HttpUtil.HttpCallbackListener listener) {

        if (!filePath.isEmpty()) {
            try {
                String zipFilePath = FileUtil.zipFile(filePath, maxSize);
                File crashLogFile = null;
                if (!TextUtils.isEmpty(zipFilePath)) {
                    crashLogFile = new File(zipFilePath);
                }

                HttpUtil.syncPostActionData(url, "id", gameActionId, crashLogFile, null, listener);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                listener.onFailure(e.getMessage(), e);
            }

        }

    }

    public static void uploadLogFileByZip(String url,
                                          String filepath,
                                          String gameActionId,
                                          HttpUtil.HttpCallbackListener listener) {

        // Fixes maxLength at 500, the same value that sendUpdateInfo and sendJavaCrash give to
        // FileUtil.zipFile.
        uploadLogFileByZip(url, filepath, gameActionId, 500, listener);
    }

    /**
     * 上传客服电话提示框
     */
    private static void showSubmitPhoneNumberDialog(final Activity act) {
        // Views and the dialog are built inside runOnUiThread, so this method can be called from
        // any thread. Texts come from the "crash_tip" string group.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String msg = CommonUtil.getString("crash_tip", "message");
                String positive = CommonUtil.getString("crash_tip", "confirm");
                String negative = CommonUtil.getString("crash_tip", "ignore");
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage(msg);
                final EditText editText = new EditText(act);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(30, 0, 30, 0);
                LinearLayout layout = new LinearLayout(act);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(editText, params);
                builder.setView(layout);
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-empty trimmed number lets the dialog close and is posted with the
                        // device id and app version. An empty entry passes false so the dialog
                        // stays open for another try. The number is not URL-encoded, and the
                        // response is only logged.
                        String number = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(number)) {
                            ableToAutoDismissDialog(dialog, true);

                            String upPhoneNumberUrl = CommonUtil.getHostUrl(HOST_META_DATA, "https://crashlog.mobilegame.example/crashlog/api/customer/info");
                            StringBuilder sb = new StringBuilder();
                            sb.append("phonenum=").append(number).append("&");
                            sb.append("guid=").append(CommonUtil.getDeviceID()).append("&");
                            sb.append("version=").append(CommonUtil.getAppVersion());
                            HttpUtil.post(upPhoneNumberUrl, sb.toString(), new HttpUtil.HttpCallbackListener() {

                                @Override
                                public void onSuccess(String result) {
                                    LogUtil.d(TAG, "submit phone number success " + result);
                                }

                                @Override
                                public void onFailure(String errorMsg, Throwable tr) {
                                    LogUtil.d(TAG, "submit phone number failed");
                                }
                            });
                        } else {
                            ableToAutoDismissDialog(dialog, false);
                        }

                    }
                });
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ignore button always lets the dialog close.
                        ableToAutoDismissDialog(dialog, true);
                    }
                });
                Dialog dialog = builder.create();
                // Touches outside the dialog are ignored, but the back key can still cancel it, so
                // the dialog may close without either button being pressed.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
            }
        });

    }

    /**
     * 设置崩溃上报监听
     *
     * @param catcherInfo 崩溃信息参数传递实体
     */
    private static void setupExceptionHandler(CatcherInfo catcherInfo) {
        try {
            // The Java handler is installed first, so it is in place even if the native setup
            // below throws. Any Throwable from either step is logged and swallowed, so
            // initExceptionCatcher returns normally.
            Thread.setDefaultUncaughtExceptionHandler(new JavaExceptionHandler(catcherInfo));
            String dumpDirPath = CommonUtil.getDirPath("dump");

            //设置C端崩溃上报的公共参数
            GoogleBreakpad.addUploadParameter("gameId", catcherInfo.getGameId());
            // Game and channel ids are copied only once here; later setGameId or setChannelID
            // calls do not update these native parameters.
            GoogleBreakpad.addUploadParameter("channelId", catcherInfo.getChannelID());
            GoogleBreakpad.addUploadParameter("lifespan", CommonUtil.getLifeCycleId());
            GoogleBreakpad.addUploadParameter("version", CommonUtil.getAppVersion());
            // Native dumps go to the "dump" directory from CommonUtil.getDirPath, and the game
            // file path is passed along. The last argument is true when LogUtil.LEVEL is at or
            // below DEBUG.
            GoogleBreakpad.initGoogleBreakpad(catcherInfo.getNativeErrorUrl(),
                    dumpDirPath,
                    catcherInfo.getGameFilePath(),
                    LogUtil.LEVEL <= LogUtil.DEBUG);

        } catch (Throwable t) {
            LogUtil.d(TAG, "Error occurred when setup exception handler");
            LogUtil.e(TAG, t.getMessage(), t);
        }

    }

    /**
     * 修改mShowing的值
     *
     * @param dialog  Dialog的对象
     * @param flag    想要修改成的值
     */
    private static void ableToAutoDismissDialog(DialogInterface dialog, boolean flag) {
        //通过反射修改mShowing：为false时点击按钮后Dialog不会关闭
        try {
            // Looks up mShowing on the direct superclass of the dialog's runtime class, so this
            // depends on that class hierarchy. Any lookup or access failure is only logged, and
            // the field is left unchanged.
            Field fieldShowing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            fieldShowing.setAccessible(true);//将字段的访问权限设为true：即去除私有访问安全检查
            fieldShowing.set(dialog, flag);//将flag赋值给字段
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public static void sendUpdateInfo(String url, String filePath, HttpUtil.HttpCallbackListener listener) {
        try {
            // Uses the logType 1 JSON, which has no player or memory details. If zipping returns
            // an empty path, no file is attached. A null path or any other exception goes to
            // listener.onFailure.
            String upgradeJson = getCrashJson(1);
            LogUtil.d(TAG, "upgrade json is: " + upgradeJson);

            if (TextUtils.isEmpty(upgradeJson)) {
                listener.onFailure("upgrade json is null",
                        new Exception("upgrade json is null"));
            } else {
                File backLog = null;
                Log.d(TAG, "filePath is: " + filePath);
                String zipFilePath = FileUtil.zipFile(filePath, 500);
                Log.d(TAG, "zipFilePath is: " + zipFilePath);
                if (!zipFilePath.equals("")) {
                    backLog = new File(zipFilePath);
                }
                HttpUtil.postActionData(url, UPLOAD_PARAMS, upgradeJson, backLog, null, listener);
            }
        } catch (Exception e) {
            listener.onFailure("upgrade Exception " + e.getMessage(), e);
        }
    }

    public static void sendJavaCrash(String url, String crashFile, HttpUtil.HttpCallbackListener listener) {
        try {
            String systemJson = getCrashJson(2);
            LogUtil.d(TAG, "java crash json is: " + systemJson);

            if (TextUtils.isEmpty(systemJson)) {
                listener.onFailure("java crash json is null",
                        new Exception("system json is null"));
            } else {
                // The crash file is attached unzipped. The game file from CatcherInfo is zipped
                // and sent as the second file only when zipping returns a path.
                File crashLogFile = new File(crashFile);
                String zipFilePath = FileUtil.zipFile(CatcherInfo.getInstance().getGameFilePath(), 500);
                File gameFile = null;
                if (!TextUtils.isEmpty(zipFilePath)) {
                    gameFile = new File(zipFilePath);
                }
                HttpUtil.postErrorWithFile(url, UPLOAD_PARAMS, systemJson, crashLogFile, gameFile, listener);
            }
        } catch (Exception e) {
            listener.onFailure("system Exception " + e.getMessage(), e);
        }
    }

    /**
     * 组装上报用的json参数，logType为2时附带Java崩溃信息
     */
    private static String getCrashJson(int logType) {
        // Fields shared by both log types come first. A JSONException is printed, and the partly
        // filled object is still serialized and returned.
        JSONObject json = new JSONObject();
        try {
            json.put("version", CommonUtil.getAppVersion());
            json.put("device", CommonUtil.getDeviceName());
            json.put("networkState", CommonUtil.getNetworkType());
            json.put("lifespan", CommonUtil.getLifeCycleId());
            json.put("gameId", CatcherInfo.getInstance().getGameId());
            json.put("channelId", CatcherInfo.getInstance().getChannelID());
            json.put("guid", CommonUtil.getDeviceID());
            json.put("osver", CommonUtil.getOSVersion());
            json.put("sceneid", GameScene.getSceneId());
            json.put("type", "android");

            // Only logType 2, which sendJavaCrash uses, adds player, memory, root and package
            // details.
            if (2 == logType) {
                json.put("roleName", CatcherInfo.getInstance().getRoleName());
                json.put("ptime", CatcherInfo.getInstance().getGameTime());
                // Divides the available memory by 1024 twice; for example, 3221225472 becomes
                // "3072". It is sent as a string, unlike totalMemory.
                json.put("fmemory", String.valueOf(CommonUtil.getAvailableMemorySize() / 1024 / 1024));
                json.put("userAccount", CatcherInfo.getInstance().getAccount());
                json.put("sdkVersion", "2.0.10");
                json.put("totalMemory", CommonUtil.getTotalMemory());
                json.put("isRoot", CommonUtil.isRoot() ? 1 : 0);
                json.put("crashPackage", CommonUtil.getAppPackage());
                String arch = CommonUtil.getCpuFramework();
                if(arch.length() > 16){
                    arch = arch.substring(0,15);
                }
                json.put("arch", arch);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private static int getNetWorkType() {
        try {
            // Returns 1 for Wi-Fi and 0 for mobile. No active network, any other type, or an
            // exception while querying gives -1.
            ConnectivityManager connectivityManager = (ConnectivityManager) MobileSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    return 0;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getNetWorkType " + e.getMessage(), e);
        }
        return -1;
    }

}
