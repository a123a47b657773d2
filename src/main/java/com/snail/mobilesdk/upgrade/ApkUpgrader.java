/*
 * Checks a server for a newer app version and drives the whole upgrade from prompt to install. The
 * JSON reply of a GET request is parsed and compared with the installed version, and every outcome
 * goes to the UpgradeListener, so setUpgradeListener must be called before checkForNewVersion.
 * After the user confirms, the app path is either opened with ACTION_VIEW (update type 0) or
 * downloaded through DownloadManager while a progress dialog is shown. A failed download opens a
 * retry dialog backed by a broadcast receiver. A finished download opens an install prompt that
 * launches the package installer and finishes the activity. Results that end the flow are sent as
 * localized messages through onUpgradeFinish.
 */
package com.snail.mobilesdk.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.brisato.lib.utils.ApkFileProvider;
import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.LogPoster;
import com.snail.mobilesdk.core.util.PermissionListener;
import com.snail.mobilesdk.core.util.ShareUtil;
import com.snail.mobilesdk.upgrade.downloadManager.DownloadManager;
import com.snail.mobilesdk.upgrade.downloadManager.Helpers;
import com.snail.mobilesdk.upgrade.downloadManager.RealSystemFacade;
import com.snail.mobilesdk.upgrade.downloadManager.SystemFacade;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpgrader {
    public static final String TAG = "ApkUpgrader";
    private UpgradeListener mUpgradeListener;
    private int download_status = 0;

    /**
     * Holds the receiver registered by retryDownload, and is null when none is registered.
     * downloadNewVersion and the retry dialog's ignore button unregister it and reset it to null,
     * so a new retry dialog never leaves an older receiver registered.
     */
    private RetryDownloadReceiver mRetryDownloadReceiver = null;

    /**
     * Lets a "com.snail.mobilesdk.DOWNLOAD_RETRY" broadcast act like the retry dialog's "try
     * again" button. It closes that dialog and restarts the download with the same activity and
     * upgrade info.
     */
    public class RetryDownloadReceiver extends BroadcastReceiver {

        private Activity mActivity;
        private AlertDialog mAlertDialog;
        private UpgradeInfo mUpgradeInfo;

        public RetryDownloadReceiver(AlertDialog alertDialog, Activity activity, UpgradeInfo upgradeInfo) {

            mActivity = activity;

            mAlertDialog = alertDialog;

            mUpgradeInfo = upgradeInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "RetryDownloadReceiver in ApkUpgrader onReceive");
            mAlertDialog.dismiss();
            downloadNewVersion(mActivity, mUpgradeInfo);
        }
    }

    /**
     * check new version
     *
     * @param url version check url
     */
    public void checkForNewVersion(String url) {
        // A null or empty url skips the request and reports "address_is_empty" at once.
        if (!TextUtils.isEmpty(url)) {
            HttpUtil.get(url, new HttpUtil.HttpCallbackListener() {
                @Override
                public void onSuccess(String result) {
                    // The raw response is sent to LogPoster before it is parsed.
                    LogPoster.getInstance().postLog(result);
                    parseCheckResult(result);
                }

                @Override
                public void onFailure(String errorMsg, Throwable tr) {
                    tr.printStackTrace();
                    // Every request failure is reported through the listener as the
                    // "network_error" message.
                    notifyUpgradeFinish("network_error");
                }
            });
        } else {
            notifyUpgradeFinish("address_is_empty");
        }
    }

    /**
     * show dialog
     *
     * @param activity
     * @param upgradeInfo upgrade info
     */
    public void showUpgradeDialog(final Activity activity, final UpgradeInfo upgradeInfo) {
        // Example of the text: the "find_new" string, " 2.1.0 ,", then "please_update" for a
        // forced upgrade or "is_update" otherwise, and the app info on a new line.
        StringBuilder message = new StringBuilder();
        message.append(CommonUtil.getString("upgrade", "find_new"))
                .append(" ")
                .append(upgradeInfo.getAppVersion())
                .append(" ,");
        if (upgradeInfo.isForce()) {
            message.append(CommonUtil.getString("upgrade", "please_update"));
        } else {
            message.append(CommonUtil.getString("upgrade", "is_update"));
        }
        message.append("\n")
                .append(upgradeInfo.getAppInfo());
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(CommonUtil.getString("upgrade", "update_title"));
        dialog.setMessage(message.toString());
        // Back and outside taps are ignored, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton(CommonUtil.getString("upgrade", "confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                        // The storage permission is checked or requested only on API 28 and lower.
                        // Above P the download starts without it.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || CommonUtil.checkPermissionGranted(permission)) {
                            startDownload(dialog, upgradeInfo, activity);
                        } else {
                            CommonUtil.requestPermission(activity, permission, new PermissionListener() {
                                @Override
                                public void onGranted(String permission) {
                                    startDownload(dialog, upgradeInfo, activity);
                                }

                                @Override
                                public void onDenied(String permission) {
                                    // A denial shows only a toast. No finish message goes to the
                                    // listener.
                                    Toast.makeText(MobileSDK.getContext(), CommonUtil.getString("upgrade", "permission_denied"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
        // Hide cancel update dialog when forced upgrade
        if (!upgradeInfo.isForce()) {
            dialog.setNegativeButton(CommonUtil.getString("upgrade", "ignore"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            notifyUpgradeFinish("ignore");
                        }
                    });
        }
        dialog.show();
    }

    /**
     * Update type 0 opens the app path in another app instead of downloading, and a forced upgrade
     * then finishes the activity. Any other type downloads, and the dialog is dismissed after the
     * download is started.
     */
    private void startDownload(DialogInterface dialog, UpgradeInfo upgradeInfo, Activity activity) {
        if (upgradeInfo.getUpdateType() == 0) {
            forwardToGooglePlay(activity, upgradeInfo.getAppPath());
            if (upgradeInfo.isForce()) {
                activity.finish();
            }
        } else {
            downloadNewVersion(activity, upgradeInfo);
            dialog.dismiss();
        }
    }

    /**
     * parse result
     *
     * @param result http request return result
     */
    private void parseCheckResult(String result) {
        // The keys appversion, isforce, apppath and appvinfo are required. A missing or wrongly
        // typed key throws JSONException and reports "unknown_error". The updatetype key is
        // optional and defaults to 1, which means download.
        try {
            LogUtil.i(TAG, "parse check new version: " + result);
            JSONObject dataObject = new JSONObject(result);
            String newVersion = dataObject.getString("appversion");
            boolean isForce = dataObject.getBoolean("isforce");
            String appPath = dataObject.getString("apppath");
            String appInfo = dataObject.getString("appvinfo");
            int updateType = 1;
            if (dataObject.has("updatetype")) {
                updateType = dataObject.getInt("updatetype");
            }
            String currentVersion = CommonUtil.getAppVersion();
            // If the installed version cannot be read, the check ends with
            // "get_app_version_failed" and no comparison is made.
            if (currentVersion == null) {
                notifyUpgradeFinish("get_app_version_failed");
            } else {
                // Path and version are set in both branches, so the no-update result can still
                // locate a cached download of that version.
                UpgradeInfo upgradeInfo = new UpgradeInfo();
                upgradeInfo.setAppPath(appPath);
                upgradeInfo.setAppVersion(newVersion);
                if (hasNewVersion(currentVersion, newVersion)) {
                    upgradeInfo.setAppInfo(appInfo);
                    upgradeInfo.setIsForce(isForce);
                    upgradeInfo.setUpdateType(updateType);
                    mUpgradeListener.onCheckFinish(true, upgradeInfo);
                } else {
                    String message = CommonUtil.getString("upgrade", "is_already_latest");
                    upgradeInfo.setMessage(message);
                    mUpgradeListener.onCheckFinish(false, upgradeInfo);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            notifyUpgradeFinish("unknown_error");
        }
    }

    public void forwardToGooglePlay(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Start background download service
     *
     * @param activity    Application Context
     * @param upgradeInfo upgrade info
     */
    public void downloadNewVersion(final Activity activity, final UpgradeInfo upgradeInfo) {
        // A receiver left over from an earlier retry dialog is unregistered first, so a stale
        // retry broadcast cannot restart the download a second time.
        if (mRetryDownloadReceiver != null) {
            MobileSDK.getContext().unregisterReceiver(mRetryDownloadReceiver);
            mRetryDownloadReceiver = null;
        }

        boolean isMounted = CommonUtil.isMountedSDCard();
        // Without mounted storage, only a toast is shown and the listener is not told.
        if (!isMounted) {
            Toast.makeText(MobileSDK.getContext(), CommonUtil.getString("upgrade", "sdcard_not_found"),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The file name comes from the path and version. It is used for the status lookup and
            // to build the install path of a finished download.
            String fileName = Helpers.getDownloadFileName(upgradeInfo.getAppPath(), upgradeInfo.getAppVersion());
            DownloadManager downloadManager = DownloadManager.getInstance();
            int checkStatus = downloadManager.checkDownloadStatus(fileName);
            switch (checkStatus) {
                case DownloadManager.STATUS_NONE:
                    // Before a fresh download starts, any leftover incomplete downloads are
                    // cleared.
                    downloadManager.clearUnCompletedDownloads();
                    downloadManager.startDownload(upgradeInfo.getAppPath(), upgradeInfo.getAppVersion());
                    createDownloadProgressDialog(activity, upgradeInfo);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    long downloadId = downloadManager.getCurrentDownloadId();
                    downloadManager.resumeDownload(downloadId);
                    createDownloadProgressDialog(activity, upgradeInfo);
                    break;
                // A file already downloaded skips the download and goes straight to the install
                // prompt, using the download dir + "/" + file name.
                case DownloadManager.STATUS_SUCCESSFUL:
                    installNewVersion(activity, Helpers.getDownloadDir() + "/" + fileName);
                    break;
                // Status values not listed in this switch do nothing, because it has no default
                // branch.
                case DownloadManager.STATUS_ERROR:
                    Toast.makeText(MobileSDK.getContext(), CommonUtil.getString("upgrade", "unknown_error"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void createDownloadProgressDialog(final Activity activity, final UpgradeInfo upgradeInfo) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(CommonUtil.getString("upgrade", "downloading"));
        progressDialog.setMessage(CommonUtil.getString("upgrade", "current_progress"));
        progressDialog.setCanceledOnTouchOutside(false);
        // A forced upgrade cannot be cancelled. Otherwise the back key cancels the dialog, which
        // dismisses it and runs the dismiss listener below.
        if (upgradeInfo.isForce()) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }

        // The listener lives in a static DownloadManager field, so each new progress dialog
        // replaces the listener of the one before it.
        DownloadManager.mHttpDownloadListener = new HttpDownloadListener() {
            @Override
            public void onProgress(int progress, int rate) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onFailure(String errorMsg, Throwable tr) {
                // The dismiss listener is removed first, so closing the dialog here is not treated
                // as a user interruption that would pause the download and report "interrupted".
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                retryDownload(activity, upgradeInfo);
                LogUtil.e(TAG, tr.getMessage(), tr);
            }

            @Override
            public void onCompleted(String filePath, long downloadId) {
                progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
                installNewVersion(activity, filePath);
            }
        };
        progressDialog.show();
        // On a user dismissal, a download id of -1 means no download exists and nothing happens.
        // Otherwise an unfinished download has its stored "download_id" cleared and is paused, and
        // "interrupted" is reported.
        progressDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DownloadManager downloadManager = DownloadManager.getInstance();
                        long downloadId = downloadManager.getCurrentDownloadId();
                        if (downloadId != -1) {
                            if (!downloadManager.isDownloadCompleted(downloadId)) {
                                //如果存在下载的download id,且未下载完成，需要清除download id文件缓存，并暂停下载
                                ShareUtil.clear("download_id");
                                downloadManager.pauseDownload(downloadId);
                                notifyUpgradeFinish("interrupted");
                            }
                        }
                    }
                });
    }

    /**
     * Shows a dialog that cannot be cancelled, and registers the receiver that lets a retry
     * broadcast stand in for its "try again" button. "Try again" goes through downloadNewVersion,
     * which also unregisters that receiver.
     */
    private void retryDownload(final Activity activity, final UpgradeInfo upgradeInfo) {
        final SystemFacade mSystemFacade = RealSystemFacade.getInstance();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(CommonUtil.getString("upgrade", "warning"));
        dialog.setMessage(CommonUtil.getString("upgrade", "download_error_msg"));
        dialog.setCancelable(false);
        dialog.setPositiveButton(CommonUtil.getString("upgrade", "try_again"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadNewVersion(activity, upgradeInfo);
                    }
                });
        // Hide cancel update dialog when forced upgrade
        if (!upgradeInfo.isForce()) {
            dialog.setNegativeButton(CommonUtil.getString("upgrade", "ignore"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Ignoring the retry clears the notification for the current download
                            // id and unregisters the receiver before the flow is reported as
                            // "ignore".
                            long id = DownloadManager.getInstance().getCurrentDownloadId();
                            mSystemFacade.cancelNotification(id);
                            if (mRetryDownloadReceiver != null) {
                                MobileSDK.getContext().unregisterReceiver(mRetryDownloadReceiver);
                                mRetryDownloadReceiver = null;
                            }
                            dialog.dismiss();
                            notifyUpgradeFinish("ignore");
                        }
                    });
        }

        IntentFilter filter = new IntentFilter("com.snail.mobilesdk.DOWNLOAD_RETRY");
        // show() returns the displayed AlertDialog, which is handed to the receiver so a broadcast
        // can dismiss it. On API 33 and above the receiver is registered as not exported.
        mRetryDownloadReceiver = new RetryDownloadReceiver(dialog.show(), activity, upgradeInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MobileSDK.getContext().registerReceiver(mRetryDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MobileSDK.getContext().registerReceiver(mRetryDownloadReceiver, filter);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Its install button clears all download
     * notifications, opens the APK with the package installer and then finishes the activity.
     */
    private void installNewVersion(final Activity activity, final String filePath) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(CommonUtil.getString("upgrade", "completed"));
        dialog.setMessage(CommonUtil.getString("upgrade", "completed_message"));
        dialog.setCancelable(false);
        dialog.setPositiveButton(CommonUtil.getString("upgrade", "install"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SystemFacade mSystemFacade = RealSystemFacade.getInstance();
                        mSystemFacade.cancelAllNotifications();
                        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkFileProvider.getUri(activity, new File(filePath))
                                : Uri.fromFile(new File(filePath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
        dialog.show();
    }

    /**
     * Receives callbacks from the download. createDownloadProgressDialog feeds progress straight
     * into ProgressDialog.setProgress.
     */
    public interface HttpDownloadListener {
        void onProgress(int progress, int rate);

        void onFailure(String errorMsg, Throwable tr);

        void onCompleted(String filePath, long downloadId);
    }

    /**
     * Compares dotted version strings part by part. Returns false if the versions
     * differ in the number of parts or if any part is not a number.
     *
     * @param oldVersion old version
     * @param newVersion new version
     * @return boolean
     */
    private boolean hasNewVersion(String oldVersion, String newVersion) {
        // Examples: "1.2.9" against "1.3.0" finds 2 < 3 at index 1 and returns true. "2.0" against
        // "1.9" stops at the first part and returns false. Equal versions return false.
        boolean flag = false;
        try {
            String[] oldv = oldVersion.split("\\.");
            String[] newv = newVersion.split("\\.");
            if (oldv.length != newv.length) {
                return flag;
            }
            for (int i = 0; i < newv.length; i++) {
                if (Integer.valueOf(oldv[i]) < Integer.valueOf(newv[i])) {
                    flag = true;
                    break;
                } else if (Integer.valueOf(oldv[i]) > Integer.valueOf(newv[i])) {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return flag;
    }

    private void notifyUpgradeFinish(String key) {
        // The key is looked up in the "upgrade" string group, and the listener receives the
        // localized text, not the key.
        String msg = CommonUtil.getString("upgrade", key);
        mUpgradeListener.onUpgradeFinish(msg);
    }

    /**
     * Must be called before checkForNewVersion, because the check results are delivered to this
     * listener.
     */
    public void setUpgradeListener(UpgradeListener upgradeListener) {
        mUpgradeListener = upgradeListener;
    }
}
