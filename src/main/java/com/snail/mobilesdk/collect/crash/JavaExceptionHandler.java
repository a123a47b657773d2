/*
 * Handles uncaught Java exceptions in three stages: it writes the stack trace to a crash log file,
 * uploads it, and then passes the exception to whichever default handler existed when this object
 * was built. uncaughtException first skips reporting when the saved lifecycle id matches the
 * current one. Otherwise it picks one of two upload paths from the CatcherInfo: a single file
 * upload, or a form post followed by a file upload tagged with the returned error id. Both paths
 * run their network calls through callbacks, then block the crashing thread for 60 seconds before
 * calling the default handler themselves. Successful uploads save the lifecycle id, so repeat
 * crashes in the same lifecycle are not sent again.
 */
package com.snail.mobilesdk.collect.crash;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.snail.mobilesdk.collect.GameScene;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.Const;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.core.util.ShareUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class JavaExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "JavaExceptionHandler";

    private CatcherInfo mCatcherInfo;
    /**
     * Captured once in the constructor, so it is whatever handler was the default before this
     * object existed; every path ends by passing the crash to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Construction time in milliseconds; play time in both paths is measured from here, not from
     * app start.
     */
    private long startTime;

    public JavaExceptionHandler(CatcherInfo catcherInfo) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.startTime = System.currentTimeMillis();
        this.mCatcherInfo = catcherInfo;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        LogUtil.e(TAG, "Caught Java Exception, " + error.getMessage(), error);

        // 在本次生命周期内上报过该崩溃，则不再进行上报
        String crashedLifeCycleId = ShareUtil.read(Const.Core.LIFE_CYCLE_ID, "");
        // A non-empty saved id equal to the current lifecycle id, ignoring case, means a report
        // already succeeded in this lifecycle, so the crash goes straight to the default handler;
        // an empty saved id never matches.
        if (!TextUtils.isEmpty(crashedLifeCycleId) && crashedLifeCycleId.equalsIgnoreCase(CommonUtil.getLifeCycleId())) {
            LogUtil.d(TAG, "uploaded this crash before. ignore this time.");
            defaultHandler.uncaughtException(thread, error);
            return;
        }

        // 使用新sdk catcher入口
        if (!TextUtils.isEmpty(mCatcherInfo.getErrorUrl()) && !TextUtils.isEmpty(mCatcherInfo.getGameFilePath())) {
            newCatcherMethod(thread, error);
        } else { // 使用老sdk catcher入口
            oldCatcherMethod(thread, error);
        }
    }

    private void newCatcherMethod(Thread thread, Throwable error) {
        long endTime = System.currentTimeMillis();
        // Whole seconds since construction, truncated: 125,700 ms gives 125.
        long gameTime = ((endTime - startTime) / 1000);
        mCatcherInfo.setGameTime(gameTime);

        // Renders the full stack trace into memory so it can be joined with a timestamp, the SDK
        // version and the lifecycle id in one message.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        error.printStackTrace(ps);
        DateFormat timeinstance = SimpleDateFormat.getDateTimeInstance();
        String timeStr = timeinstance.format(new Date());

        String exceptionStr = new String(baos.toByteArray());
        String message = exceptionStr + "\n" + timeStr
                + "," + "SDK version:2.0.10" + " LifeCycleID:" + CommonUtil.getLifeCycleId();

        // Writes to the crash directory under a fixed name; the upload below rebuilds the same
        // path from CommonUtil.getDirPath("crash"), so the directory and file name must stay in
        // step or the upload points at a missing file.
        FileUtil.writeTo("crash", "snail_error_temp.log", message);

        try {
            final String filePath = CommonUtil.getDirPath("crash") + "/snail_error_temp.log";
            Log.d(TAG, "newCatcherMethod file path is: " + filePath);
            // The upload is asynchronous: this call returns at once and the outcome arrives in one
            // of the two callbacks, each of which deletes the temp file and calls the default
            // handler.
            CrashLog.sendJavaCrash(mCatcherInfo.getErrorUrl(), filePath, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.d(TAG, "upload java crash success,result is: " + response);
                    String c = FileUtil.readFrom(CrashLog.SC_PATH, CrashLog.SC_FILE);
                    LogUtil.d(TAG, "value is " + c);
                    // Writes "0" to the CrashLog SC file only when reading it gives an empty
                    // value, so an existing value is kept.
                    if (TextUtils.isEmpty(c)) {
                        FileUtil.writeTo(CrashLog.SC_PATH, CrashLog.SC_FILE, "0");
                    }
                    File file = new File(filePath);
                    if (file.exists()) {
                        boolean del = file.delete();
                        LogUtil.d(TAG, "method onSuccess called,and crash file delete flag is:" + del);
                    }

                    // 记录本次生命周期已上报过该崩溃
                    ShareUtil.save(Const.Core.LIFE_CYCLE_ID, CommonUtil.getLifeCycleId());

                    // 执行系统默认异常处理逻辑
                    defaultHandler.uncaughtException(thread, error);
                }

                @Override
                public void onFailure(String message, Throwable tr) {
                    // The file is deleted on failure as well and the lifecycle id is not saved, so
                    // a later crash in the same lifecycle is reported again.
                    File file = new File(filePath);
                    if (file.exists()) {
                        boolean del = file.delete();
                        LogUtil.d(TAG, "method onFailure called,and crash file delete flag is:" + del);
                    }
                    LogUtil.e(TAG, "upload java crash onFailure,message is: " + message, tr);

                    // 执行系统默认异常处理逻辑
                    defaultHandler.uncaughtException(thread, error);
                }
            });
        } catch (Exception e) {
            // If starting the upload throws, no callback runs, and the wait below is what passes
            // the crash on.
            LogUtil.e(TAG, "upload java crash error is " + e.getMessage(), e);
        }

        try {
            // Holds the crashing thread for 60 seconds to give the callbacks time to finish; the
            // default handler is then called here whether or not a callback has already called it.
            Thread.sleep(1000 * 60);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        defaultHandler.uncaughtException(thread, error);
    }

    /**
     * Reports in two steps: it posts form fields describing the device and session to the error
     * URL, and on success uploads the temp log file tagged with the error id the server returned.
     */
    private void oldCatcherMethod(Thread thread, Throwable error) {
        final String userAccount = mCatcherInfo.getAccount();
        String errorUrl = mCatcherInfo.getErrorUrl();
        String uploadFileUrl = mCatcherInfo.getUploadFileUrl();
        String gameId = mCatcherInfo.getGameId();
        String channelName = mCatcherInfo.getChannelName();
        String channelID = mCatcherInfo.getChannelID();
        String roleName = mCatcherInfo.getRoleName();

        long endTime = System.currentTimeMillis();
        long gameTime = ((endTime - startTime) / 1000);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        error.printStackTrace(ps);
        DateFormat timeinstance = SimpleDateFormat.getDateTimeInstance();
        String timeStr = timeinstance.format(new Date());

        String exceptionStr = new String(baos.toByteArray());
        String message = exceptionStr + "\n" + timeStr
                + "," + "SDK version:2.0.10" + " LifeCycleID:" + CommonUtil.getLifeCycleId();
        FileUtil.writeTo("crash", "snail_error_temp.log", message);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("projectName=" + channelName + "&");
            sb.append("channelId=" + channelID + "&");
            sb.append("userAccount=" + userAccount + "&");
            sb.append("roleName=" + roleName + "&");
            sb.append("version=" + CommonUtil.getAppVersion() + "&");
            sb.append("guid=" + CommonUtil.getDeviceID() + "&");
            sb.append("devicever=" + CommonUtil.getDeviceName() + "&");
            sb.append("osver=" + "Android " + Build.VERSION.RELEASE + "&");
            sb.append("ptime=" + gameTime + "&");
            // Divides by 1024 twice, so 3,221,225,472 becomes 3072.
            sb.append("fmemory=" + CommonUtil.getAvailableMemorySize() / 1024 / 1024 + "&");
            sb.append("type=" + "Java&");
            sb.append("lifespan=" + CommonUtil.getLifeCycleId() + "&");
            sb.append("gameId=" + gameId + "&");
            sb.append("sceneid=" + GameScene.getSceneId());

            // Extra caller-supplied pairs are appended after sceneid, each preceded by an
            // ampersand, in the map's iteration order.
            Map<String, String> paramMap = mCatcherInfo.getParamMap();
            if (null != paramMap && !paramMap.isEmpty()) {
                for (String key : paramMap.keySet()) {
                    sb.append("&");
                    String value = paramMap.get(key);
                    sb.append(key).append("=").append(value);
                }
            }

            LogUtil.d(TAG, "upJavaException sb is " + sb.toString());

            HttpUtil.postError(errorUrl, sb.toString(), new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String errorId) {
                    LogUtil.d(TAG, "send error message success. id is " + errorId);
                    String c = FileUtil.readFrom(CrashLog.SC_PATH, CrashLog.SC_FILE);
                    LogUtil.d(TAG, "value is " + c);
                    if (TextUtils.isEmpty(c)) {
                        FileUtil.writeTo(CrashLog.SC_PATH, CrashLog.SC_FILE, "0");
                    }
                    // Rebuilt from the same directory and file name that were written above.
                    String filepath = CommonUtil.getDirPath("crash") + "/snail_error_temp.log";
                    File file = new File(filepath);
                    LogUtil.d(TAG, "file is exist " + file.exists());
                    try {
                        // If the file is absent, nothing in this callback calls the default
                        // handler, which leaves that to the 60-second wait below.
                        if (file.exists()) {
                            CrashLog.uploadLogFile(uploadFileUrl, filepath, errorId, new HttpUtil.HttpCallbackListener() {
                                @Override
                                public void onSuccess(String response) {
                                    boolean del = file.delete();
                                    LogUtil.d(TAG, "method onSuccess called,and crash file delete flag is:" + del);

                                    // 记录本次生命周期已上报过该崩溃
                                    ShareUtil.save(Const.Core.LIFE_CYCLE_ID, CommonUtil.getLifeCycleId());

                                    // 执行系统默认异常处理逻辑
                                    defaultHandler.uncaughtException(thread, error);
                                }

                                @Override
                                public void onFailure(String message, Throwable tr) {
                                    // The file is deleted even when the upload fails and the
                                    // lifecycle id is not saved, so the log is not retried from
                                    // this file.
                                    boolean del = file.delete();
                                    LogUtil.e(TAG, "method onFailure called,and crash file delete flag is:" + del, tr);

                                    // 执行系统默认异常处理逻辑
                                    defaultHandler.uncaughtException(thread, error);
                                }
                            });
                        }

                    } catch (Exception e) {
                        // An error while starting the file upload still passes the crash on here,
                        // so the thread does not depend only on the wait.
                        LogUtil.e(TAG, e.getMessage(), e);

                        // 执行系统默认异常处理逻辑
                        defaultHandler.uncaughtException(thread, error);
                    }
                }

                @Override
                public void onFailure(String message, Throwable tr) {
                    LogUtil.d(TAG, "send error message failed.");
                    LogUtil.e(TAG, message, tr);

                    // 执行系统默认异常处理逻辑
                    defaultHandler.uncaughtException(thread, error);
                }
            });

        } catch (Exception e) {
            LogUtil.e(TAG, "post error is " + e.getMessage(), e);
        }
        try {
            // Same 60-second wait as the newer path; the default handler is called after it
            // regardless of what the callbacks did.
            Thread.sleep(1000 * 60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        defaultHandler.uncaughtException(thread, error);
    }
}
