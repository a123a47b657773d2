/*
 * Holds crash-report parameters in a shared map and, when initGoogleBreakpad runs, uploads each
 * .dmp file in the dump directory with those parameters sent as one JSON string. Parameters must
 * be added before init, because init takes a single snapshot of the map. For each dump the game
 * file path is zipped again and sent alongside it. A dump is deleted only in the upload's success
 * callback, so dumps whose upload fails stay on disk.
 */
package com.pelverel.googlebreakpad;

import android.text.TextUtils;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google Breakpad 的 Java 端。原生崩溃捕获库不在本工程中，所以这里只记录上报参数，
 * 并把 dump 目录中留下的 .dmp 文件连同游戏文件的压缩包上传。
 */
public class GoogleBreakpad {

    private static final String TAG = "GoogleBreakpad";

    private static final String UPLOAD_PARAMS = "params";

    /**
     * Keeps insertion order for the JSON, and every access synchronizes on this map.
     */
    private static final Map<String, String> uploadParameters = new LinkedHashMap<String, String>();

    /**
     * 添加崩溃上报的公共参数，随每个dump文件一起上传
     */
    public static void addUploadParameter(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (uploadParameters) {
            // Null values are stored as empty strings; a repeated key overwrites its value but
            // keeps its first position.
            uploadParameters.put(key, value == null ? "" : value);
        }
    }

    public static void initGoogleBreakpad(String uploadUrl, String dumpDir, String gameFilePath, boolean debug) {
        LogUtil.w(TAG, "native crash handler not available");
        String params;
        synchronized (uploadParameters) {
            params = new JSONObject(uploadParameters).toString();
        }
        if (debug) {
            LogUtil.d(TAG, "upload parameters: " + params);
        }
        if (TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(dumpDir)) {
            LogUtil.d(TAG, "no upload url or dump dir");
            return;
        }
        File[] dumps = new File(dumpDir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".dmp");
            }
        });
        // listFiles gives null when dumpDir is not a directory or cannot be read.
        if (dumps == null) {
            return;
        }
        for (final File dump : dumps) {
            // When zipFile returns an empty string, for example for an empty or missing game path,
            // the dump is sent without a game file.
            String zipFilePath = FileUtil.zipFile(gameFilePath, 500);
            File gameFile = TextUtils.isEmpty(zipFilePath) ? null : new File(zipFilePath);
            HttpUtil.postErrorWithFile(uploadUrl, UPLOAD_PARAMS, params, dump, gameFile, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(TAG, "upload " + dump.getName() + " success, delete flag is " + dump.delete());
                }

                @Override
                public void onFailure(String message, Throwable error) {
                    LogUtil.e(TAG, "upload " + dump.getName() + " failed: " + message, error);
                }
            });
        }
    }

    public static void testCrash() {
        LogUtil.w(TAG, "native crash handler not available, no native crash is made");
    }
}
