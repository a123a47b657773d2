/*
 * Keeps one download record in shared preferences and starts or stops DownloadService to fetch it.
 * startDownload writes the record, checkDownloadStatus and isDownloadCompleted read it, and
 * clearUnCompletedDownloads drops it; the file path is recomputed from the saved url and version
 * each time.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.ShareUtil;
import com.snail.mobilesdk.upgrade.ApkUpgrader;

import java.io.File;

/**
 * apk 断点续传下载。下载记录（地址、版本、是否完成）保存在 SharedPreferences，由 DownloadService 下载。
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    // 没有可续传的下载，需重新下载
    public static final int STATUS_NONE = 1235;
    // 有未完成的下载（暂停、失败或正在下载），续传
    public static final int STATUS_PAUSED = 1236;
    // 已下载完成，安装
    public static final int STATUS_SUCCESSFUL = 1238;
    // 文件名无法确定
    public static final int STATUS_ERROR = 1239;

    // 当前下载的 id，ApkUpgrader 取消下载时会清除
    static final String KEY_CURRENT_ID = "download_id";
    /**
     * Counter of ids handed out; clearUnCompletedDownloads leaves it, so ids keep rising across
     * downloads.
     */
    static final String KEY_ID = "download_record_id";
    static final String KEY_URL = "download_url";
    static final String KEY_VERSION = "download_version";
    static final String KEY_COMPLETED = "download_completed";

    // 下载进度、失败、完成的回调，在主线程调用
    public static ApkUpgrader.HttpDownloadListener mHttpDownloadListener;

    private static DownloadManager instance;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Checks run in this order. An empty name gives STATUS_ERROR, and a running service gives
     * STATUS_PAUSED whatever the name. No current id, or a name other than the saved file's, gives
     * STATUS_NONE. An unfinished record gives STATUS_PAUSED, and a finished one gives
     * STATUS_SUCCESSFUL only while the file exists.
     */
    public int checkDownloadStatus(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return STATUS_ERROR;
        }
        if (DownloadService.isDownloading) {
            return STATUS_PAUSED;
        }
        long id = getCurrentDownloadId();
        if (id == -1 || !fileName.equals(new File(getFilePath()).getName())) {
            return STATUS_NONE;
        }
        if (!isDownloadCompleted(id)) {
            return STATUS_PAUSED;
        }
        return new File(getFilePath()).exists() ? STATUS_SUCCESSFUL : STATUS_NONE;
    }

    /**
     * Deletes a partial file only when a url is recorded and not marked completed; a completed
     * file stays on disk, but with its record gone it reports STATUS_NONE.
     */
    public void clearUnCompletedDownloads() {
        if (ShareUtil.contains(KEY_URL) && !ShareUtil.read(KEY_COMPLETED, false)) {
            boolean deleted = new File(getFilePath()).delete();
            LogUtil.d(TAG, "delete uncompleted download " + getFilePath() + " : " + deleted);
        }
        ShareUtil.clear(KEY_CURRENT_ID);
        ShareUtil.clear(KEY_URL);
        ShareUtil.clear(KEY_VERSION);
        ShareUtil.clear(KEY_COMPLETED);
    }

    public void startDownload(String appUrl, String appVersion) {
        // The first download ever gets 0 + 1 = 1, the next 2.
        long id = ShareUtil.read(KEY_ID, 0L) + 1;
        ShareUtil.save(KEY_ID, id);
        ShareUtil.save(KEY_CURRENT_ID, id);
        ShareUtil.save(KEY_URL, appUrl);
        ShareUtil.save(KEY_VERSION, appVersion);
        ShareUtil.save(KEY_COMPLETED, false);
        resumeDownload(id);
    }

    public long getCurrentDownloadId() {
        return ShareUtil.read(KEY_CURRENT_ID, -1L);
    }

    public void resumeDownload(long id) {
        Context context = MobileSDK.getContext();
        context.startService(new Intent(context, DownloadService.class).putExtra(DownloadService.EXTRA_ID, id));
    }

    /**
     * The id is only logged; stopping the service halts whatever it is downloading.
     */
    public void pauseDownload(long id) {
        LogUtil.d(TAG, "pause download " + id);
        Context context = MobileSDK.getContext();
        context.stopService(new Intent(context, DownloadService.class));
    }

    /**
     * True only for the latest id with the flag set: with the counter at 3, id 2 gives false.
     */
    public boolean isDownloadCompleted(long id) {
        return id == ShareUtil.read(KEY_ID, 0L) && ShareUtil.read(KEY_COMPLETED, false);
    }

    /**
     * Reads the url and version saved now, so it changes once startDownload records a new
     * download.
     */
    static String getFilePath() {
        return Helpers.getDownloadDir() + "/"
                + Helpers.getDownloadFileName(ShareUtil.read(KEY_URL, null), ShareUtil.read(KEY_VERSION, null));
    }
}
