/*
 * A started, unbound service that runs one apk download per start on a worker thread. It reads the
 * URL saved under DownloadManager.KEY_URL and writes to the file at DownloadManager.getFilePath().
 * It asks for the bytes after those already in the file, appends when the server answers 206, and
 * otherwise rewrites the file from the start. Progress, failure and completion each post a
 * notification under the download id, then call DownloadManager's listener on the main thread. The
 * static isDownloading flag turns a start during a running download into a no-op, and onDestroy
 * sets stopped so the read loop ends early.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.ShareUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 在后台下载 DownloadManager 记录的 apk，已有部分时用 HTTP Range 续传。
 * 进度通知在通知栏，失败通知点击后发送 com.snail.mobilesdk.DOWNLOAD_RETRY 广播重试。
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    static final String EXTRA_ID = "download_id";
    static final String ACTION_RETRY = "com.snail.mobilesdk.DOWNLOAD_RETRY";

    /**
     * Static and volatile because onStartCommand reads it on the main thread while the worker
     * clears it, and it outlives one service instance.
     */
    public static volatile boolean isDownloading = false;

    /**
     * Set by onDestroy on the main thread and read by the worker loop, hence volatile.
     */
    private volatile boolean stopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while downloading is ignored. START_NOT_STICKY is still returned, so a killed
        // service is not recreated with a null intent.
        if (!isDownloading && intent != null) {
            isDownloading = true;
            // The id is -1 when the extra is missing; it is used only as the notification id and
            // passed to the listener.
            final long id = intent.getLongExtra(EXTRA_ID, -1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(id);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    private void download(final long id) {
        // The same path is used on each attempt, so a file left by a stopped or failed run is
        // resumed.
        final File file = new File(DownloadManager.getFilePath());
        Exception failure = null;
        BufferedSink sink = null;
        Response response = null;
        try {
            // length() is 0 for a missing file, giving bytes=0-, the whole file; a 3000-byte
            // partial file sends bytes=3000-.
            long downloaded = file.length();
            Request request = new Request.Builder().url(ShareUtil.read(DownloadManager.KEY_URL, ""))
                    .header("Range", "bytes=" + downloaded + "-").build();
            response = MobileSDK.getOkHttpClient().newCall(request).execute();
            // isSuccessful accepts any 2xx, so both 200 and 206 pass; anything else becomes the
            // failure reported below.
            if (!response.isSuccessful()) {
                throw new IOException("download failed, response code is " + response.code());
            }
            // A 200 carries the whole file, so appending it after the partial bytes would corrupt
            // the apk.
            if (response.code() != 206) {
                // 服务器不支持续传，从头下载
                downloaded = 0;
            }
            // Example: 3000 bytes on disk and a 7000-byte body give a total of 10000;
            // contentLength() is -1 when unknown, and progress then stays 0.
            long length = response.body().contentLength();
            long total = downloaded + length;
            sink = Okio.buffer(downloaded > 0 ? Okio.appendingSink(file) : Okio.sink(file));
            BufferedSource source = response.body().source();
            long start = downloaded;
            long startTime = SystemClock.elapsedRealtime();
            byte[] bytes = new byte[8 * 1024];
            int len;
            int progress = -1;
            // stopped is tested before each read, so onDestroy ends the loop after the current
            // chunk, and the partial file stays for a later resume.
            while (!stopped && (len = source.read(bytes)) != -1) {
                sink.write(bytes, 0, len);
                downloaded += len;
                // Example: resuming at 3000 of 10000 and reading 1000 more gives 4000 * 100 /
                // 10000 = 40. Multiplying first in long keeps the whole percent.
                int current = length > 0 ? (int) (downloaded * 100 / total) : 0;
                // A notification is posted only when the whole percent changes, not on every 8 KB
                // read.
                if (current != progress) {
                    progress = current;
                    // 速度 KB/s
                    int rate = (int) ((downloaded - start) / Math.max(1, SystemClock.elapsedRealtime() - startTime));
                    notifyProgress(id, progress, rate);
                }
            }
        } catch (Exception e) {
            // Any exception, network or file, is kept and reported only after the sink and
            // response are closed.
            failure = e;
        } finally {
            // Closing flushes the buffered bytes, so a close error counts as the failure unless an
            // earlier one is already kept.
            try {
                if (sink != null) {
                    sink.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                if (failure == null) {
                    failure = e;
                }
            }
            // Closing the response releases the connection even when the body was not fully read.
            if (response != null) {
                response.close();
            }
        }
        // Cleared before notifying, so a start command arriving from here on is accepted.
        isDownloading = false;
        if (failure != null) {
            notifyFailure(id, failure);
        } else if (!stopped) {
            // The completed flag is saved only for a full read that was not stopped; a stopped run
            // reports nothing and only removes its notification.
            ShareUtil.save(DownloadManager.KEY_COMPLETED, true);
            notify(id, null, new Runnable() {
                @Override
                public void run() {
                    DownloadManager.mHttpDownloadListener.onCompleted(file.getPath(), id);
                }
            });
        } else {
            RealSystemFacade.getInstance().cancelNotification(id);
        }
        // Runs on every path, so the service ends after each attempt.
        stopSelf();
    }

    private void notifyProgress(long id, final int progress, final int rate) {
        // Ongoing, so the progress notification cannot be swiped away while the download runs.
        Notification notification = RealSystemFacade.newNotification(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(CommonUtil.getString("upgrade", "downloading"))
                .setProgress(100, progress, false)
                .setOngoing(true)
                .build();
        notify(id, notification, new Runnable() {
            @Override
            public void run() {
                DownloadManager.mHttpDownloadListener.onProgress(progress, rate);
            }
        });
    }

    private void notifyFailure(long id, final Exception failure) {
        LogUtil.e(TAG, failure.getMessage(), failure);
        // setPackage limits the retry broadcast to receivers in this app.
        Intent retry = new Intent(ACTION_RETRY).setPackage(getPackageName());
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same request, and
        // FLAG_IMMUTABLE gives the mutability flag that newer platform levels demand.
        Notification notification = RealSystemFacade.newNotification(this)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(CommonUtil.getString("upgrade", "warning"))
                .setContentText(CommonUtil.getString("upgrade", "download_error_msg"))
                .setContentIntent(PendingIntent.getBroadcast(this, 0, retry,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        notify(id, notification, new Runnable() {
            @Override
            public void run() {
                DownloadManager.mHttpDownloadListener.onFailure(failure.getMessage(), failure);
            }
        });
    }

    // 显示通知（为 null 时取消该下载的通知），再在主线程调用 ApkUpgrader 的下载监听
    private static void notify(long id, Notification notification, final Runnable callListener) {
        if (notification != null) {
            RealSystemFacade.getInstance().postNotification(id, notification);
        } else {
            RealSystemFacade.getInstance().cancelNotification(id);
        }
        // Notifications are posted from the worker thread, but the listener is read and called
        // only when this task runs on MobileSDK.handler, so a listener cleared in between is
        // skipped.
        MobileSDK.handler.post(new Runnable() {
            @Override
            public void run() {
                if (DownloadManager.mHttpDownloadListener != null) {
                    callListener.run();
                }
            }
        });
    }
}
