/*
 * Polls a server for patch listings and downloads matching jars into the directory HotFix loads
 * from. checkNewPatch starts a Timer that requests the URL at once and then repeatedly. Each
 * response is parsed as a JSON array of objects with patch_id, app_version and patch_path. Each
 * entry whose version equals the running app version, and whose file is not already present, is
 * downloaded as <version>_<id>.jar, where HotFix.patch finds it on its next run.
 */
package com.snail.mobilesdk.core.patch;

import android.text.TextUtils;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.LogPoster;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchUpgrader {
    private static final String TAG = "PatchUpgrader";

    /**
     * Each call starts its own Timer; nothing here cancels it, so the request repeats every 1000 *
     * 30 = 30 000 ms after an initial run with no delay.
     */
    public static void checkNewPatch(final String url) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HttpUtil.get(url, new HttpUtil.HttpCallbackListener() {
                    @Override
                    public void onSuccess(String result) {
                        LogPoster.getInstance().postLog("check patch result: " + result);

                        // check should download new patch
                        parseCheckResult(result);
                    }

                    @Override
                    public void onFailure(String errorMsg, Throwable tr) {
                        LogUtil.w(TAG, errorMsg);
                    }
                });
            }
        }, 0, 1000 * 30);
    }

    private static void parseCheckResult(String result) {
        try {
            // A response that is not an array, or an entry missing a key, throws JSONException and
            // stops the loop there; downloads already started for earlier entries continue.
            JSONArray patches = new JSONArray(result);
            for (int i = 0; i < patches.length(); i++) {
                JSONObject jsonObject = patches.getJSONObject(i);
                int patchId = jsonObject.getInt("patch_id");
                String patchAppVersion = jsonObject.getString("app_version");
                String path = jsonObject.getString("patch_path");
                if (shouldDownloadPatch(patchAppVersion, patchId)) {
                    HttpUtil.download(path, HotFix.getPatchPath(MobileSDK.getContext()), getPatchName(patchAppVersion, patchId),
                            new HttpUtil.HttpDownloadListener() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onCompleted(String filePath) {
                            LogUtil.d(TAG, "download " + filePath + " success.");
                            LogPoster.getInstance().postLog("download " + filePath + " success.");
                        }

                        @Override
                        public void onFailure(String errorMsg, Throwable tr) {
                            LogUtil.e(TAG, tr.getMessage(), tr);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * An entry for version "1.1" is ignored while the app runs "1.2", even if its id is new.
     */
    private static boolean shouldDownloadPatch(String patchAppVersion, int patchId) {
        // only when yourPatchVersion == now-Version should it be downloaded
        return !TextUtils.isEmpty(patchAppVersion)
                && patchAppVersion.equals(CommonUtil.getAppVersion())
                && !isPatchExists(patchAppVersion, patchId);
    }

    /**
     * A file with the same name counts as installed, so an id once downloaded is never fetched
     * again for that version.
     */
    private static boolean isPatchExists(String patchAppVersion, int patchId) {
        File file = new File(HotFix.getPatchPath(MobileSDK.getContext()), getPatchName(patchAppVersion, patchId));
        return file.exists();
    }

    /**
     * Version "1.2" with id 5 gives "1.2_5.jar", the exact form HotFix.getDexPath accepts and
     * parses back into id 5.
     */
    private static String getPatchName(String patchAppVersion, int patchId) {
        return patchAppVersion + "_" + patchId + ".jar";
    }
}
