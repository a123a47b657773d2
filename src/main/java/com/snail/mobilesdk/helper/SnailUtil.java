/*
 * Static helpers that an SDK host app calls for device and UI chores: opening links, showing a web
 * page in a sized dialog, installing an APK bundled in assets, killing background processes,
 * clipboard access, pinging a host, saving or downloading images, checking phone numbers, plus
 * thin pass-throughs to CommonUtil, IllegalAppWatcher, SelectLanguageUtil and PatchUpgrader. Most
 * helpers use the shared MobileSDK.getContext() rather than a passed context. installApp,
 * clearBackgroundProcess and downLoadImage do their work on a new thread and return at once. Their
 * results reach callers differently: clearBackgroundProcess posts its callback through
 * MobileSDK.handler, while downLoadImage calls its listener on the worker thread.
 */
package com.snail.mobilesdk.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brisato.lib.utils.ApkFileProvider;
import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.encrypt.MD5Helper;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.patch.PatchUpgrader;
import com.snail.mobilesdk.core.util.AndroidVersion;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.PermissionListener;
import com.snail.mobilesdk.helper.process.ProcessUtil;
import com.snail.mobilesdk.helper.selectlanguage.SelectResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnailUtil {

    public static final String TAG = "SnailUtil";

    /**
     * Sets the global LogUtil level, so it affects logging across the whole SDK, not just this
     * class.
     */
    public static void setDebugLogLevel() {
        LogUtil.LEVEL = LogUtil.VERBOSE;
    }

    /**
     * Fires an ACTION_VIEW intent for the parsed URL, so the user's chosen handler opens it
     * (usually a browser).
     */
    public static void openBrowser(Activity activity, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * 检测某个权限是否已经被同意
     *
     * @param permission 权限名称
     * @return 是否已经被同意
     */
    public static boolean checkPermissionGranted(String permission) {
        return CommonUtil.checkPermissionGranted(permission);
    }

    /**
     * Delegates to CommonUtil; the listener is how the grant or denial is reported back.
     */
    public static void requestPermission(Activity activity, String permission, PermissionListener listener) {
        CommonUtil.requestPermission(activity, permission, listener);
    }

    /**
     * use this method to show web page,
     * sized as a percentage of the screen
     *
     * @param activity       the activity
     * @param url            the web page url
     * @param gravity        the alert dialog location
     * @param x              the alert in X
     * @param y              the alert in Y
     * @param widthPercent   width percent
     * @param heightPercent  height percent
     * @return the alert dialog for web page shown
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Dialog showWebPage(Activity activity, String url, int gravity, int x, int y, double widthPercent, double heightPercent) {
        // Reads the screen size so the percentages can be turned into pixels. Example: a 1080x1920
        // screen with 0.8 and 0.5 gives 864x960; the int cast truncates any fraction.
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth;
        int screenHeight;
        // Display.getSize exists from API 13; older devices fall back to the deprecated getWidth
        // and getHeight.
        if (AndroidVersion.hasHoneycombMR2()) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        int width = (int) (screenWidth * widthPercent);
        int height = (int) (screenHeight * heightPercent);
        return showWebPage(activity, url, gravity, x, y, width, height);
    }

    /**
     * show web page
     *
     * @param activity  the activity
     * @param url       web page url
     * @param gravity   the alert dialog location
     * @param x         the alert dialog x
     * @param y         the alert dialog y
     * @param width     alert dialog width
     * @param height    alert dialog height
     * @return          the alert dialog for web page shown
     */
    public static Dialog showWebPage(Activity activity, String url, int gravity, int x, int y, int width, int height) {
        // Builds the dialog content by code: a full-size RelativeLayout holding the WebView, with
        // a spinner centred over it that is hidden until a page starts loading.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        final ProgressBar progressBar = new ProgressBar(activity);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setVisibility(View.INVISIBLE);

        // WebViewDialog uses the full-screen android.R.style.Theme, so the size and position set
        // below on the window attributes decide what area it covers.
        WebViewDialog dialog = new WebViewDialog(activity);
        // to remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // JavaScript and built-in zoom are turned on before loading, so the first page already
        // runs with them.
        final WebView webView = new WebView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(url);
        // The client only toggles the spinner: it becomes visible on onPageStarted and hidden on
        // onPageFinished, so each navigation inside the page shows it again.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d(TAG, "load page started");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d(TAG, "load page finished");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // On KitKat and later this hides the status bar for the dialog window.
        dialog.applyCompat();
        // The WebView is added before the progress bar so the bar is drawn on top of the page.
        relativeLayout.addView(webView);
        relativeLayout.addView(progressBar);
        // requestWindowFeature above must come before setContentView; Android rejects window
        // features requested after content is set.
        dialog.setContentView(relativeLayout);
        dialog.setCanceledOnTouchOutside(true);

        // Gravity anchors the window, and lp.x and lp.y are offsets from that anchor; width and
        // height are in pixels.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(gravity);
        lp.x = x;
        lp.y = y;
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);

        dialog.show();

        return dialog;
    }

    /**
     * 安装app
     *
     * @param activity app所在的activity对象
     * @param apkName app包的apk文件名
     */
    public static void installApp(final Activity activity, final String apkName) {

        // All file work runs on a new thread, so installApp returns before the copy or the install
        // prompt happens.
        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream is = null;
                FileOutputStream os = null;
                File apkFile = null;
                try {
                    AssetManager am = activity.getAssets();

                    // Without mounted external storage the toast is posted to the UI thread and
                    // nothing is copied or installed.
                    if (! DeviceInfo.isMountedSDCard()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MobileSDK.getContext(), "未检测到SD卡，无法安装！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    is = am.open(apkName);
                    // 将apk写到下载目录中
                    String path = CommonUtil.getDirPath(Environment.DIRECTORY_DOWNLOADS) + "/" + apkName;
                    // Collapses a doubled slash in case the download directory path already ends
                    // in a slash.
                    path = path.replace("//", "/");
                    apkFile = new File(path);


                    // 如果apk已存在, 安装包在assets目录内，比较内外文件的md5值，若相等则只安装，不生成文件
                    if (apkFile.exists()) {
                        // Hashing the asset consumes its stream, so a differing hash reopens the
                        // asset below before copying.
                        String fileMd5 = MD5Helper.getFileMD5(apkFile);
                        String assetMd5 = MD5Helper.getInputStreamMD5(is);
                        // 外部文件与内部文件md5相同时，无需重新写入
                        if (fileMd5.equals(assetMd5)) {
                            is = null;
                        }
                        // 外部文件与内部文件md5不同时，使用assets中文件进行覆盖
                        else {
                            is = am.open(apkName);
                            // An out-of-date copy is replaced with the asset bytes, copied in 1 KB
                            // chunks.
                            apkFile.delete();
                            apkFile.createNewFile();
                            os = new FileOutputStream(apkFile);
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                            os.flush();
                        }


                    }
                    // 不存在，创建文件
                    else {
                        apkFile.createNewFile();
                        os = new FileOutputStream(apkFile);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                    }
                } catch (Exception e) {
                    // Any failure deletes the partial or stale file, so the install step below is
                    // skipped because the file no longer exists.
                    LogUtil.e("TAG", e.getMessage(), e);
                    if (apkFile != null) {
                        apkFile.delete();
                    }
                } finally {

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // This runs after the streams are closed, so the installer sees the complete file.
                if (apkFile != null && apkFile.exists()) {
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkFileProvider.getUri(activity, apkFile) : Uri.fromFile(apkFile);

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(install);
                }

            }
        }).start();

    }


    /**
     * 清理后台程序回调监听器
     */
    public interface ClearProcessCallbackListener {

        /**
         * 清理后台进程回调方法
         * @param code 清理是否成功:  0,清理成功; -1,清理失败
         * @param freeSize 清理出的内存 单位:MB
         */
        void onFinish(int code, final int freeSize);

    }

    /**
     * 清理后台程序，需要KILL_BACKGROUND_PROCESSES权限
     */
    public static void clearBackgroundProcess(final ClearProcessCallbackListener l) {

        // Without KILL_BACKGROUND_PROCESSES the listener is told at once, on the calling thread,
        // with code -1 and size 0.
        int result = MobileSDK.getContext().checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        if (result != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d(TAG, "not grant kill background processes permission");
            if (l != null) {
                l.onFinish(-1, 0);
            }
            return;
        }

        // Process killing and memory reads run on a new thread; the listener is later called
        // through MobileSDK.handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ProcessUtil processUtil = new ProcessUtil();
                long freeMemoryBefore = processUtil.getMemory();
                processUtil.killProgress(processUtil.getRunningProcess());
                long freeMemoryAfter = processUtil.getMemory();

                // Freed memory is the change in ProcessUtil.getMemory across the kill, which the
                // conversion below treats as bytes.
                final long cleanMemory = freeMemoryAfter - freeMemoryBefore;
                LogUtil.d(TAG, "clean memory is " + cleanMemory + " bytes");
                long totalMemory = processUtil.getTotalMemory();
                // Used share after cleaning, for logging only. Example: total 4000 and free 1000
                // give (3000 / 4000) * 100 = 75.
                int memoryPercent = (int) ((((float) (totalMemory - freeMemoryAfter) / totalMemory) * 100));
                LogUtil.d(TAG, "memory used percent after clean is " + memoryPercent + "%");

                if (l != null) {
                    MobileSDK.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 最小值为1M
                            int freeSize = (int) (cleanMemory / 1024 / 1024);
                            if (freeSize <= 0) {
                                freeSize = 1;
                            }
                            l.onFinish(0, freeSize);
                        }
                    });
                }

            }
        }).start();


    }


    /**
     * 开启非法软件检测
     */
    public static void startIllegalAppWatcher(Activity activity, String[] illegalInstallApp, String[] illegalRunningApp) {
        // Forwards both lists to IllegalAppWatcher, which owns the watching.
        IllegalAppWatcher.startIllegalAppWatcher(activity, illegalInstallApp, illegalRunningApp);
    }

    public static void stopIllegalAppWatcher() {
        IllegalAppWatcher.stopIllegalAppWatcher();
    }



    /**
     * Dialog with the full-screen platform theme, used only by showWebPage.
     */
    static class WebViewDialog extends Dialog {

        public void applyCompat() {
            if (AndroidVersion.hasKitkat()) {
                getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        public WebViewDialog(Context context) {
            super(context, android.R.style.Theme);
            // The context is cast to Activity, so passing a non-Activity context throws
            // ClassCastException.
            setOwnerActivity((Activity) context);
        }



    }

    /**
     * 显示选择语言提示框
     *
     * @param activity  activity
     */
    public static void showSelectLanguageDialog(Activity activity, SelectResultCallback callback) {
        // The two language helpers differ only in the boolean passed to
        // SelectLanguageUtil.showSelectLanguageDialog: true here, false for the launch variant.
        SelectLanguageUtil.showSelectLanguageDialog(activity, true, callback);
    }

    /**
     * 显示选择语言提示框(启动时)
     *
     * @param activity  activity
     */
    public static void showSelectLanguageDialogAtLaunch(Activity activity, SelectResultCallback callback) {
        SelectLanguageUtil.showSelectLanguageDialog(activity, false, callback);
    }

    /**
     * 获取选择的语言
     *
     * @return 语言
     */
    public static String getSelectedLanguage() {
        return CommonUtil.getSelectedLanguage();
    }

    /**
     * 设置选择的语言
     *
     * @param language 语言
     */
    public static void setSelectedLanguage(String language) {
        // Null or empty values are ignored, so the stored language stays unchanged.
        if (!TextUtils.isEmpty(language)){
            CommonUtil.setSelectedLanguage(language);
        }
    }

    /*
     * <bref>
     * 方法：将给定内容放入系统剪切中中
     * </bref>
     *
     */
    @SuppressLint("NewApi")
	public static void putPastPadString(String copyStr) {

        //获取剪贴板的管理器
        ClipboardManager clm = (ClipboardManager) MobileSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        //设置给定内容成为剪贴板的内容:<参数1：显示名字，参数2：复制内容>
        clm.setPrimaryClip(ClipData.newPlainText(null, copyStr));
    }

    /*
     * <bref>
     * 方法：将剪切中的内容拉出
     * </bref>
     *
     */
    @SuppressLint("NewApi")
	public static String pullPastPadString() {

        // Returns null when the clipboard is empty, holds no text item, or anything throws, since
        // every exception is caught and logged.
        String pullPastString = null;
        try {
            ClipboardManager clm = (ClipboardManager) MobileSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            pullPastString = clm.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception exception) {
            LogUtil.e(TAG, "method pullPastPadString occurred exception,and message is:" + exception.getMessage(), exception);
        }
        return pullPastString;
    }

    /**
     * <bref>
     * 方法：将该域名的时延求出
     * </bref>
     */
    public static int pingTime(String svr) {
        // Stays -1 when ping exits non-zero or the output cannot be parsed.
        int r = -1;
        try {
            // Runs a single-packet ping and blocks the calling thread in waitFor until the process
            // exits.
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + svr);
            int status = process.waitFor();
            LogUtil.d(TAG,"pingTime status is "+status);
            if (status == 0) {
                InputStream is = process.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String content = "";
                StringBuilder sb = new StringBuilder();
                while ((content = in.readLine()) != null) {
                    sb.append(content);
                }
                LogUtil.d(TAG, "pingTime content is " + sb.toString());
                int timeIndex = sb.toString().indexOf("time=");
                int msIndex = sb.toString().indexOf("ms");
                // Takes the text after the first "time=" up to one character before the first
                // "ms", dropping the space. Example: "time=23.4 ms" gives "23.4", parsed to 23.4
                // and truncated to 23.
                String timeTemp = sb.toString().substring(timeIndex + 5, msIndex - 1);

                Double timeValue = Double.parseDouble(timeTemp);
                r = timeValue.intValue();
                LogUtil.d(TAG, "pingTime return is " + r);
            }
            return r;
        } catch (Exception exception) {
            LogUtil.e(TAG, "method pingTime occurred exception,and message is:" + exception.getMessage(), exception);
        }
        return r;
    }

    /**
     * 保存图片
     * @param btm 图片资源
     * @param name 文件名
     * @return 最终保存路径
     */
    public static String savePhotoToDevice(Bitmap btm, String name) {

        // Returns an empty string when the bitmap is null or any step throws.
        String path = "";
        if (null != btm) {
            try {
                // Images go under the storage root from getSdCardPath, in a folder named after
                // this app's package.
                String filepath = getSdCardPath()
                        + "/" + MobileSDK.getContext().getPackageName() + "/Images/";
                File file = new File(filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File destFile = new File(file, name);

                FileOutputStream fos = new FileOutputStream(destFile);
                // JPEG at quality 100; the stream is flushed and closed before the file is handed
                // to the media store.
                btm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // 插入系统图库
                MediaStore.Images.Media.insertImage(MobileSDK.getContext().getContentResolver(),
                        destFile.getAbsolutePath(), name, null);

                // A media-scanner broadcast for the saved file so gallery apps can pick it up.
                MobileSDK.getContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + destFile.getPath())));

                path = destFile.getPath();
            } catch (Exception exception) {
                LogUtil.e(TAG, "method savePhotoToDevice occurred exception,and message is:" + exception.getMessage(), exception);
            }
        }
        return path;
    }

    /**
     * 下载图片状态监听器回调
     */
    public interface DownLoadImageCallbackListener{

        /**
         * 下载图片失败回调
         */
        public void onDownLoadImageFailure(String msg);

        /**
         * 下载图片成功回调
         * @param filepath 最终保存路径
         * @param filename 文件名
         */
        public void onDownLoadImageSuccess(String filepath, String filename);

    }

    /**
     * 下载图片
     * @param url 图片地址
     * @param filename 文件名
     * @param l 状态监听器
     */
    public static void downLoadImage(final String url, final String filename, final DownLoadImageCallbackListener l) {
        try {
            // A null url throws here, which the outer catch turns into onDownLoadImageFailure; an
            // empty url gets the "url is null" failure.
            if (!url.isEmpty()) {
                // filepath ends with a slash, so the file name is appended directly when the
                // output file is opened.
                final String filepath = getSdCardPath()
                        + "/Download/Images/";
                File file = new File(filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                (new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            URL uri = new URL(url);
                            URLConnection con = uri.openConnection();
                            // Only the connect timeout is set to 10 seconds; reads use the
                            // connection's default timeout.
                            con.setConnectTimeout(1000 * 10);
                            InputStream is = con.getInputStream();

                            byte[] bs = new byte[1024];
                            int len;
                            OutputStream os = new FileOutputStream(filepath
                                    + filename);

                            while ((len = is.read(bs)) != -1) {
                                os.write(bs, 0, len);
                            }
                            os.close();
                            is.close();
                            // Both listener methods are called on the worker thread, so UI work
                            // inside them must be posted to the main thread.
                            l.onDownLoadImageSuccess(filepath, filename);

                        } catch (Exception e) {
                            e.printStackTrace();
                            l.onDownLoadImageFailure(e.getMessage());
                        }

                    }
                })).start();
            } else {
                LogUtil.d("TAG", "url is null");
                l.onDownLoadImageFailure("url is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            l.onDownLoadImageFailure(e.getMessage());
        }
    }

    /**
     * Uses external storage when mounted, otherwise the app's private files directory, so callers
     * always get a writable base path.
     */
    public static String getSdCardPath() {
        String dir = "";
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (sdCardExist) {
            dir = Environment.getExternalStorageDirectory().getPath();
        } else {
            dir = MobileSDK.getContext().getFilesDir().getAbsolutePath();
        }
        return dir;
    }

    /**
     * 检测手机号是否有效
     * @param mobiles 手机号
     * @return true:有效; false:无效.
     */
    public static boolean isMobileNumber(String mobiles) {

        boolean flag = false;
        try {
            // Accepts exactly 11 digits starting with 1 whose second digit is 3 to 9. Example:
            // "13812345678" matches, "12345678901" does not.
            String regex = "(^[1][3-9][0-9]{9}$)";
            Pattern p = Pattern.compile(regex);
            // A null argument makes matcher throw; the catch leaves flag false, so null is
            // reported as invalid.
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }

    /**
     * Forwards the combined URL and parameter string unchanged to PatchUpgrader.
     */
    public static void checkNewPatch(String patchUrlAndParam) {
        PatchUpgrader.checkNewPatch(patchUrlAndParam);
    }

}
