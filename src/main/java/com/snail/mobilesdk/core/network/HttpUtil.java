/*
 * Wraps the SDK's shared OkHttp client, taken from MobileSDK.getOkHttpClient(), with static
 * helpers for GET, form POST, multipart uploads of a key/value pair plus up to two files, and file
 * downloads. Query-string style data becomes a form body through generateRequestBody, and
 * multipart bodies come from generateLogRequestWithFile. get, post, postActionData and
 * postForAdsCollection enqueue the call and, on most paths, post the listener call through
 * MobileSDK.handler. syncPostActionData, postError and postErrorWithFile run execute() on a new
 * Thread and call the listener on that thread. download starts a DownloadTask, which streams the
 * body to disk and reports progress.
 */
package com.snail.mobilesdk.core.network;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * OkHttp wrapper.
 */
public class HttpUtil {

    public static final String TAG = "HttpUtil";

    /**
     * Content type given to every file part in the multipart bodies, whatever the file actually
     * holds.
     */
    private static final MediaType MEDIA_TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Callback listener of the handle.
     */
    public interface HttpCallbackListener {

        /**
         * Receives the whole response body read as a string.
         */
        void onSuccess(String result);

        /**
         * message is either an exception message or fixed text; for non-2xx responses, error is a
         * placeholder Throwable with an empty message, so the status code is not passed on.
         */
        void onFailure(String message, Throwable error);
    }

    /**
     * Takes (url, directory, file name) as its parameters and produces the saved file's path, or
     * null when the download fails or is cancelled; progress values are whole percentages. The
     * listener is called from onProgressUpdate and onPostExecute, which AsyncTask runs on the UI
     * thread.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Set when doInBackground throws, and read by onPostExecute to choose between the
         * exception's message and the generic failure text.
         */
        Exception exception;

        HttpDownloadListener listener;

        /**
         * Bytes read from the body per loop pass: 2048.
         */
        int bufferSize = 2 * 1024;

        /**
         * Set by interrupt() and checked once per chunk, so cancelling takes effect at the next
         * chunk boundary.
         */
        boolean interrupt = false;

        public DownloadTask(HttpDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... param) {
            BufferedSink sink = null;
            BufferedSource source = null;
            try {
                // Order matches download()'s execute(address, dir, newFileName).
                String address = param[0];
                String filePath = param[1];
                String fileName = param[2];

                Request request = new Request.Builder().url(address).build();
                // A blocking execute() is used because doInBackground runs on an AsyncTask worker
                // thread, not the UI thread.
                Response response = MobileSDK.getOkHttpClient().newCall(request).execute();

                if (response != null && response.isSuccessful()) {
                    // The path is built by plain concatenation, and any earlier file at that path
                    // is deleted before writing.
                    File file = new File(filePath + "/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    sink = Okio.buffer(Okio.sink(file));
                    source = response.body().source();

                    // Total size reported by the server, used as the denominator of the
                    // percentage.
                    long fileLength = response.body().contentLength();

                    byte[] bytes = new byte[bufferSize];
                    long downloadedLength = 0;
                    int len = 0;
                    // read() returns -1 once the body is exhausted, which ends the loop normally.
                    while ((len = source.read(bytes)) != -1) {
                        if (!interrupt) {
                            sink.write(bytes, 0, len);
                            // Flushing after each chunk keeps the bytes on disk in step with
                            // downloadedLength.
                            sink.flush();
                            downloadedLength += len;

                            // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50; the int cast
                            // truncates, so 99.9% reports 99.
                            int progress = (int) ((downloadedLength * 1.0
                                / (fileLength * 1.0)) * 100);


                            publishProgress(progress);
                            LogUtil.d(TAG, "download percent is " + progress);
                        } else {
                            // cancel
                            file.delete();
                            // The partial file is already removed; returning null with exception
                            // unset makes onPostExecute report the generic failure.
                            response.body().close();
                            return null;
                        }

                    }
                    response.body().close();
                    // This path string becomes onPostExecute's argument and is passed to
                    // onCompleted.
                    return file.getPath();
                } else {
                    if (response != null) {
                        // Closing the unsuccessful response releases its connection; the null
                        // result becomes the generic failure.
                        response.close();
                    }
                    return null;
                }
            } catch (Exception e) {
                // Stored for onPostExecute; execution then falls through to the final return null.
                exception = e;
                LogUtil .e(TAG, e.getMessage(), e);
            } finally {
                // Runs on every path, including the early returns, so the file sink and body
                // source are always closed; errors while closing are only printed.
                try {
                    if (sink != null) {
                        sink.close();
                    }
                    if (source != null) {
                        source.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            // Null covers three cases: cancel, a non-2xx response and a thrown exception. Only the
            // exception case carries a specific message.
            if (filePath != null) {
                if (listener != null) {
                    listener.onCompleted(filePath);
                }
            } else {
                if (listener != null) {
                    if (exception != null) {
                        listener.onFailure(exception.getMessage(), exception);
                    } else {
                        listener.onFailure("Interrupted by user or server response failed.",
                            new RuntimeException("Interrupted by user or server response failed."));
                    }
                }
            }
        }

        /**
         * Only raises the flag; if the copy loop has already finished, this has no effect.
         */
        public void interrupt() {
            interrupt = true;
        }

        /**
         * Example: toDir "games/" gives root + "/games//app-1.0.apk", and replace turns the
         * doubled separator into "/games/app-1.0.apk".
         */
        private static String getFullPath(String toDir, String address, String versionName) {
            return (Environment.getExternalStorageDirectory().getPath() + "/" + toDir + "/"
                + getFileName(address, versionName)).replace("//", "/");
        }

        public static String getFileName(String url, String versionName) {
            if (!TextUtils.isEmpty(url)) {
                int beginIndex = url.lastIndexOf("/");
                int endIndex = url.lastIndexOf(".");
                if (beginIndex == -1 || endIndex == -1) {
                    return null;
                }
                String name = url.substring(beginIndex + 1, endIndex);
                String suffix = url.substring(endIndex);
                return name + "-" + versionName + suffix;
            }
            return null;
        }
    }

    /**
     * Splits data on '&' and then '='. Example: "a=1&b=&c" gives ("a","1"), ("b","") because split
     * drops the trailing empty piece, and ("c",""). A pair like "x=1=2" splits into three parts
     * and so sends an empty value. Null or empty data produces an empty form body.
     */
    private static RequestBody generateRequestBody(String data) {
        FormBody.Builder builder = new FormBody.Builder();
        if (!TextUtils.isEmpty(data)) {
            String[] values = data.split("&");
            for (String value : values) {
                String[] nameValue = value.split("=");
                String name = "";
                String param = "";
                if (nameValue.length > 0) {
                    name = nameValue[0];
                }
                if (nameValue.length == 2) {
                    param = nameValue[1];
                }
                builder.add(name, param);
            }
        }

        return builder.build();
    }

    /**
     * file always becomes part "file"; fileInner is added as "file1" only when it exists. If
     * building throws, the error is logged and null is returned.
     */
    private static RequestBody generateLogRequestWithFile(String key, String value, File file, File fileInner) {
        RequestBody requestBody = null;
        LogUtil.d(TAG, "method generateLogRequestWithFile key is: " + key + " value is: " + value);
        try {
            if (fileInner != null && fileInner.exists()) {
                requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(key, value)
                    .addFormDataPart("file", file.getName(),
                        RequestBody.create(MEDIA_TEXT_TYPE, file))
                    .addFormDataPart("file1", fileInner.getName(),
                        RequestBody.create(MEDIA_TEXT_TYPE, fileInner))
                    .build();
            } else {
                requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(key, value)
                    .addFormDataPart("file", file.getName(),
                        RequestBody.create(MEDIA_TEXT_TYPE, file))
                    .build();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return requestBody;
    }

    /**
     * Single-field form body, used when there is no first file to attach.
     */
    private static RequestBody generateLogRequestWithoutFile(String key, String value) {
        LogUtil.d(TAG, "method generateLogRequestWithoutFile key is: " + key + " value is: " + value);
        FormBody.Builder builder = new FormBody.Builder().add(key, value);
        return builder.build();
    }

    /**
     * HTTP Get method.
     * @param address URL
     * @param l HttpCallbackListener
     */
    public static void get(final String address, final HttpCallbackListener l) {
        // Without a listener no request is made at all.
        if (l == null) {
            LogUtil.d(TAG, "get HttpCallbackListener is null");
            return;
        }
        Request request = new Request.Builder().url(address).build();
        // enqueue runs the callbacks on OkHttp's dispatcher thread, and each result is re-posted
        // to MobileSDK.handler so the listener runs on that handler's thread.
        MobileSDK.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                MobileSDK.handler.post(new Runnable() {
                    public void run() {
                        l.onFailure(e.getMessage(), e);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // string() reads the whole body into memory and must happen before the body is
                    // closed.
                    final String result = response.body().string();
                    response.body().close();
                    MobileSDK.handler.post(new Runnable() {
                        public void run() {
                            l.onSuccess(result);
                        }
                    });
                } else {
                    LogUtil.d(TAG, "onResponse result is: null");
                    if (response != null) {
                        response.close();
                    }
                    MobileSDK.handler.post(new Runnable() {
                        public void run() {
                            // A non-2xx status is also reported as "response is null".
                            l.onFailure("response is null", new Throwable(""));
                        }
                    });
                }
            }
        });
    }

    /**
     * HTTP POST method.
     * @param address URL
     * @param data data
     * @param l HttpCallbackListener
     */
    public static void post(final String address, final String data, final HttpCallbackListener l) {
        if (TextUtils.isEmpty(address)) {
            LogUtil.d(TAG, "post url is empty");
            return;
        }
        if (l == null) {
            LogUtil.d(TAG, "post HttpCallbackListener is null");
            return;
        }
        // data is sent as a URL-form body built by generateRequestBody.
        Request request = new Request.Builder().url(address).post(generateRequestBody(data)).build();
        MobileSDK.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                MobileSDK.handler.post(new Runnable() {
                    public void run() {
                        l.onFailure(e.getMessage(), e);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    final String result = response.body().string();
                    LogUtil.d(TAG, "onResponse result is: " + result);
                    response.body().close();
                    MobileSDK.handler.post(new Runnable() {
                        public void run() {
                            l.onSuccess(result);
                        }
                    });
                } else {
                    LogUtil.d(TAG, "onResponse result is: null");
                    if (response != null) {
                        response.close();
                    }
                    MobileSDK.handler.post(new Runnable() {
                        public void run() {
                            l.onFailure("response is null", new Throwable(""));
                        }
                    });
                }
            }
        });
    }

    /**
     * HTTP POST method for log.
     * @param address URL
     * @param key key
     * @param value value
     * @param file1 first file
     * @param file2 second file
     * @param l HttpCallbackListener
     */
    public static void postActionData(final String address, final String key, final String value, final File file1, final File file2, final HttpCallbackListener l) {
        if (TextUtils.isEmpty(address)) {
            LogUtil.d(TAG, "postActionData url is empty");
            return;
        }
        if (l == null) {
            LogUtil.d(TAG, "postActionData HttpCallbackListener is null");
            return;
        }
        RequestBody requestBody = null;
        // Multipart is chosen only when file1 exists; otherwise file2 is ignored and only the
        // key/value field is sent.
        if (file1 != null && file1.exists()) {
            requestBody = generateLogRequestWithFile(key, value, file1, file2);
        } else {
            requestBody = generateLogRequestWithoutFile(key, value);
        }
        Request request = new Request.Builder().url(address).post(requestBody).build();
        MobileSDK.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Any file whose name contains ".zip" is deleted here and again in onResponse, so
                // such files are removed whether or not the upload succeeded. Other files are
                // kept.
                if (file1 != null && file1.getName().contains(".zip")) {
                    boolean deleteFlag = file1.delete();
                    LogUtil.d(TAG, "------method postActionData onFailure------ zip file1 delete flag is:" + deleteFlag);
                }
                if (file2 != null && file2.getName().contains(".zip")) {
                    boolean deleteFlag = file2.delete();
                    LogUtil.d(TAG, "------method postActionData onFailure------ zip file2 delete flag is:" + deleteFlag);
                }
                LogUtil.e(TAG, e.getMessage(), e);
                MobileSDK.handler.post(new Runnable() {
                    public void run() {
                        l.onFailure(e.getMessage(), e);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (file1 != null && file1.getName().contains(".zip")) {
                    boolean deleteFlag = file1.delete();
                    LogUtil.d(TAG, "------method postActionData onResponse------ zip file1 delete flag is:" + deleteFlag);
                }
                if (file2 != null && file2.getName().contains(".zip")) {
                    boolean deleteFlag = file2.delete();
                    LogUtil.d(TAG, "------method postActionData onResponse------ zip file2 delete flag is:" + deleteFlag);
                }
                // The zip files are deleted before the status is checked.
                if (response != null && response.isSuccessful()) {
                    final String result = response.body().string();
                    response.body().close();
                    LogUtil.d(TAG, "------method postActionData onResponse------ result is:" + result);
                    MobileSDK.handler.post(new Runnable() {
                        public void run() {
                            l.onSuccess(result);
                        }
                    });
                } else {
                    LogUtil.d(TAG, "onResponse result is: null");
                    if (response != null) {
                        response.close();
                    }
                    MobileSDK.handler.post(new Runnable() {
                        public void run() {
                            l.onFailure("response is null", new Throwable(""));
                        }
                    });
                }
            }
        });
    }

    /**
     * HTTP POST method for log, blocking until the request finishes.
     * @param address URL
     * @param key key
     * @param value value
     * @param file1 first file
     * @param file2 second file
     * @param l HttpCallbackListener
     */
    public static void syncPostActionData(final String address, final String key, final String value, final File file1, final File file2, final HttpCallbackListener l) {
        // The caller blocks until the worker thread ends. The listener runs on that worker thread
        // and has returned by the time this method returns.
        try {
            if (TextUtils.isEmpty(address)) {
                LogUtil.d(TAG, "postActionData url is empty");
                return;
            }
            if (l == null) {
                LogUtil.d(TAG, "syncPostActionData HttpCallbackListener is null");
                return;
            }
            RequestBody requestBody = null;
            if (file1 != null && file1.exists()) {
                requestBody = generateLogRequestWithFile(key, value, file1, file2);
            } else {
                requestBody = generateLogRequestWithoutFile(key, value);
            }
            final Request request = new Request.Builder().url(address).post(requestBody).build();

            // execute() runs on a fresh thread that is then joined, which keeps network I/O off
            // the calling thread; Android rejects network I/O on the main thread. The caller still
            // waits for the result.
            Thread httpThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Response response = MobileSDK.getOkHttpClient().newCall(request).execute();
                        LogUtil.d(TAG, "======= response code is " + response.code());
                        // Deletion happens only when execute() returns a response. If it throws,
                        // the zip files stay on disk.
                        if (file1 != null && file1.getName().contains(".zip")) {
                            boolean deleteFlag = file1.delete();
                            LogUtil.d(TAG, "------method postActionData onResponse------ zip file1 delete flag is:" + deleteFlag);
                        }
                        if (file2 != null && file2.getName().contains(".zip")) {
                            boolean deleteFlag = file2.delete();
                            LogUtil.d(TAG, "------method postActionData onResponse------ zip file2 delete flag is:" + deleteFlag);
                        }
                        if (response != null && response.isSuccessful()) {
                            final String result = response.body().string();
                            response.body().close();
                            LogUtil.d(TAG, "------method postActionData onResponse------ result is:" + result);
                            l.onSuccess(result);
                        } else {
                            LogUtil.d(TAG, "onResponse result is: null");
                            l.onFailure("------method postActionData response is null", new Throwable(""));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                        l.onFailure(e.getMessage(), e);
                    }
                }
            });
            httpThread.start();
            LogUtil.d(TAG, "======= httpThread start");
            // Waits for the worker thread; an interruption while waiting lands in the outer catch
            // and is reported through onFailure.
            httpThread.join();
            LogUtil.d(TAG, "======= httpThread finish");
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage(), e);
            l.onFailure(e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * HTTP POST method on a background thread.
     * @param address URL
     * @param data data
     * @param l HttpCallbackListener
     */
    public static void postError(final String address, final String data, final HttpCallbackListener l) {
        if (TextUtils.isEmpty(address)) {
            LogUtil.d(TAG, "postError url is empty");
            return;
        }
        if (l == null) {
            LogUtil.d(TAG, "postError HttpCallbackListener is null");
            return;
        }
        // The request is built and executed on a new thread, and the listener is called on that
        // thread. There is no status check: any response whose body can be read goes to onSuccess,
        // whatever its code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Request request = new Request.Builder().url(address).post(generateRequestBody(data)).build();
                try {
                    Response response = MobileSDK.getOkHttpClient().newCall(request).execute();
                    final String result = response.body().string();
                    response.body().close();
                    LogUtil.d(TAG, "------method postError------ result is:" + result);
                    l.onSuccess(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    l.onFailure(e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * HTTP POST method.
     * @param address URL
     * @param key key
     * @param value value
     * @param file1 first file
     * @param file2 second file
     * @param l HttpCallbackListener
     */
    public static void postErrorWithFile(final String address, final String key, final String value, final File file1, final File file2, final HttpCallbackListener l) {
        if (TextUtils.isEmpty(address)) {
            LogUtil.d(TAG, "postErrorWithFile url is empty");
            return;
        }
        if (l == null) {
            LogUtil.d(TAG, "postErrorWithFile HttpCallbackListener is null");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body is always multipart here, whether or not file1 exists.
                RequestBody requestBody = generateLogRequestWithFile(key, value, file1, file2);
                final Request request = new Request.Builder().url(address).post(requestBody).build();
                try {
                    Response response = MobileSDK.getOkHttpClient().newCall(request).execute();
                    if (response != null) {
                        final String result = response.body().string();
                        response.body().close();
                        LogUtil.d(TAG, "------method postErrorWithFile------ result is:" + result);
                        // file2 is deleted after any readable response, whatever its name; file1
                        // is never deleted here.
                        if (file2 != null) {
                            boolean deleteFlag = file2.delete();
                            LogUtil.d(TAG, "------method postErrorWithFile onResponse------ zip file2 delete flag is:" + deleteFlag);
                        }
                        l.onSuccess(result);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    l.onFailure(e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * HTTP Download method.
     * @param address URL
     * @param dir directory
     * @param newFileName new file name
     * @param l HttpDownloadListener
     * @return DownloadTask
     */
    public static DownloadTask download(final String address, final String dir, String newFileName,
                               final HttpDownloadListener l) {
        // Returns null when there is no listener or no mounted SD card, so callers must null-check
        // before calling interrupt(). The SD card failure is reported synchronously on the calling
        // thread.
        DownloadTask downloadTask = null;
        LogUtil.i(TAG, "start download: " + address);
        if (l == null) {
            LogUtil.d(TAG, "download HttpDownloadListener is null");
            return downloadTask;
        }

        if (!CommonUtil.isMountedSDCard()) {
            l.onFailure("SD card is not mounted", new RuntimeException("SD card is not mounted"));
            return downloadTask;
        }
        downloadTask = new DownloadTask(l);
        // AsyncTask.execute uses the default serial executor, so downloads started this way run
        // one after another.
        downloadTask.execute(address, dir, newFileName);
        return downloadTask;
    }

    /**
     * Only the status code matters here: the body is closed without being read. The listener
     * result is chosen from the code on the handler's thread.
     */
    public static void postForAdsCollection(final String address, final String data, final HttpCallbackListener l) {
        if (l == null) {
            LogUtil.d(TAG, "postForAdsCollection HttpCallbackListener is null");
            return;
        }
        final Request request = new Request.Builder().url(address).post(generateRequestBody(data)).build();
        MobileSDK.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                MobileSDK.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFailure(e.getMessage(), e);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    final int responseCode = response.code();
                    response.body().close();
                    MobileSDK.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 405 counts as success alongside 200; any other code, such as 201 or
                            // 404, reports "send failed".
                            if (responseCode == 200 || responseCode == 405) {
                                l.onSuccess("send successful");
                            } else {
                                l.onFailure("send failed", new Exception("send failed"));
                            }
                        }
                    });
                } else {
                    LogUtil.d(TAG, "onResponse result is: null");
                    // Unlike the other branches, this calls the listener directly on OkHttp's
                    // callback thread.
                    l.onFailure("response is null", new Throwable(""));
                }

            }
        });

    }

    /**
     * Callback listener of the handle.
     */
    public interface HttpDownloadListener {

        /**
         * Whole percentage computed by DownloadTask, delivered on the UI thread.
         */
        void onProgress(int progress);

        /**
         * Path of the saved file, as returned by doInBackground.
         */
        void onCompleted(String filePath);

        void onFailure(String message, Throwable error);
    }
}
