/*
 * Starts an upgrade check and turns its result into UI actions. Each call creates a new
 * ApkUpgrader, attaches a listener and starts the check. For a newer version, it switches to the
 * activity's UI thread and then either goes straight to downloading, if DownloadService reports a
 * download in progress, or shows the upgrade dialog. When the installed version is already
 * current, it deletes any cached APK for the reported version in the background and passes the
 * message to the optional CheckUpdateListener. That listener also receives every upgrade-finish
 * message.
 */
package com.snail.mobilesdk.upgrade;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Environment;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadService;
import com.snail.mobilesdk.upgrade.downloadManager.Downloads;
import com.snail.mobilesdk.upgrade.downloadManager.Helpers;

import java.io.File;

public class VersionUtil {
    public static final String TAG = "VersionUtil";

    public static final String FOLDER = Environment.DIRECTORY_DOWNLOADS;

    /**
     * check new version and download it
     *
     * @param activity mobile sdk will need current activity
     * @param url      check new version request url
     */
    public static void checkNewVersion(final Activity activity, final String url) {
        // Same as passing a null listener, so results are only logged.
        doCheck(activity, url, null);
    }

    public static void checkNewVersion(final Activity activity, final String url, CheckUpdateListener l) {
        doCheck(activity, url, l);
    }

    /**
     * check update and download update if have new version
     *
     * @param activity current activity
     * @param url      check version update url
     * @param l        check update listener. If it value type is null, it will be ignored.
     *                 Invoked on this listener when : 1. has no new version 2. upgrading some error occurred
     */
    private static void doCheck(final Activity activity, final String url,
                                final CheckUpdateListener l) {
        // A new upgrader per check means its retry receiver and listener are not shared between
        // checks.
        final ApkUpgrader apkUpgrader = new ApkUpgrader();
        apkUpgrader.setUpgradeListener(new UpgradeListener() {
            @Override
            public void onCheckFinish(final boolean hasNewVersion, final UpgradeInfo upgradeInfo) {
                if (hasNewVersion) {
                    LogUtil.i(TAG, "check finished. has new version");
                    // Dialogs and toasts are then created from the activity's UI thread, whatever
                    // thread delivered the check result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While a download is running, the prompt is skipped and
                            // downloadNewVersion reattaches a progress dialog to the download.
                            if(DownloadService.isDownloading) {
                                apkUpgrader.downloadNewVersion(activity, upgradeInfo);
                            }else {
                                apkUpgrader.showUpgradeDialog(activity, upgradeInfo);
                            }
                        }
                    });
                } else {
                    LogUtil.i(TAG, "check finished. is latest version already");
                    // This uses the app path and version that parseCheckResult sets even when no
                    // update is found.
                    clearCacheFiles(upgradeInfo);
                    String msg = upgradeInfo.getMessage();
                    // With no listener, the "already latest" message is dropped.
                    if (l != null) {
                        l.onCheckFinished(msg);
                    }
                }
            }

            @Override
            public void onUpgradeFinish(String msg) {
                LogUtil.i(TAG, "upgrade finish. msg is " + msg);
                // Every finish message reaches the listener, including "ignore", "interrupted" and
                // the error messages, through the same callback as "already latest".
                if (l != null) {
                    l.onCheckFinished(msg);
                }
            }
        });
        apkUpgrader.checkForNewVersion(url);
    }

    /**
     * Runs only when storage is mounted, and deletes on a new thread. If the APK for this version
     * exists and is deleted, its rows whose _data column matches the path are removed from the
     * downloads provider. A failed deletion leaves the rows in place, and any exception is only
     * logged.
     */
    private static void clearCacheFiles(final UpgradeInfo upgradeInfo) {
        //clear cache apk file when current version is same with downloaded version
        boolean isMounted = CommonUtil.isMountedSDCard();
        if (isMounted) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String downloadFilePath = Helpers.getDownloadDir() + "/" + Helpers.getDownloadFileName(upgradeInfo.getAppPath(), upgradeInfo.getAppVersion());
                        File deleteFile = new File(downloadFilePath);
                        if(deleteFile.exists()) {
                            boolean deleteFileResult = deleteFile.delete();
                            LogUtil.d(TAG, "method clearCacheFiles delete file result is:" + deleteFileResult);
                            if(deleteFileResult) {
                                ContentResolver cr = MobileSDK.getContext().getContentResolver();
                                int deleteRows = cr.delete(Downloads.ALL_DOWNLOADS_CONTENT_URI, Helpers.getWhereClauseForData("_data"), Helpers.getWhereArgsForData(downloadFilePath));
                                LogUtil.d(TAG, "method clearCacheFiles delete database data rows is:" + deleteRows);
                            }
                        }else {
                            LogUtil.d(TAG, deleteFile + " not exists.");
                        }
                    }catch(Exception e) {
                        LogUtil.e(TAG, "method clearCacheFiles occurred an exception, and message is:" + e.getMessage(), e);
                    }
                }
            }).start();
        }
    }
}
