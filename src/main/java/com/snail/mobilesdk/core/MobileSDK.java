/*
 * Holds process-wide SDK state in static fields and sets it up in initialize. initialize stores
 * the context, flags whether this is the first launch, creates a fresh lifecycle id and loads
 * translation text from assets. It also starts tracking battery level and temperature, and copies
 * listed asset files to external storage when the package's update time has changed since the last
 * run. The context must be set by initialize before getContext or the copy logic can use it, and
 * cleanContext clears it. A lazily built OkHttp client, a main-thread Handler and a memory
 * callback listener are shared through static accessors.
 */
package com.snail.mobilesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.NetworkLoggingInterceptor;
import com.snail.mobilesdk.core.util.BatteryUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.Const;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.core.util.ShareUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MobileSDK {

    private static final String TAG = "MobileSDK";

    private static Context sContext;
    private static OkHttpClient okHttpClient;

    /**
     * Single listener slot: each setCallListener call replaces the previous one, and null is
     * accepted.
     */
    private static OnMemoryCallbacks callListener = null;

    public interface OnMemoryCallbacks {
        void componentCallbacks(int level);
    }

    /**
     * Posts to the main thread's looper; created when the class loads.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void initialize(Context context) {
        // The context is stored first because the receiver registration and handleResCopyLogic
        // both read it. The first-launch flag is true only when the key has never been saved: on
        // the first run the key is missing and true is written, and every later run finds the key
        // and overwrites it with false.
        sContext = context;

        // 判断应用安装后是否首次运行
        if (ShareUtil.contains(Const.Core.IS_FIRST_LAUNCH)) {
            LogUtil.i(TAG, "is not first launch");
            ShareUtil.save(Const.Core.IS_FIRST_LAUNCH, false);
        } else {
            LogUtil.i(TAG, "is first launch");
            ShareUtil.save(Const.Core.IS_FIRST_LAUNCH, true);
        }

        // 生成本次生命周期id
        CommonUtil.lifeCycleId = UUID.randomUUID().toString().replace("-", "");

        // 读取assets目录下翻译json文件
        CommonUtil.translationJson = FileUtil.readFromAssets("translation.json");

        // 注册电池广播接收者
        sContext.registerReceiver(new BatteryBroadcastReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // asset 到文件URI拷贝逻辑
        handleResCopyLogic();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void cleanContext() {
        sContext = null;
    }

    /**
     * Built on the first call with 20-second connect, read and write timeouts and a logging
     * interceptor, then returned unchanged by later calls.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new NetworkLoggingInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    /**
     * 注册回调
     */
    public static void setCallListener(OnMemoryCallbacks listener){
        callListener = listener;
        LogUtil.d(TAG,"setCallListener  Listener == " + callListener);

    }

    /**
     * 供外部调用获取回调参数
     */
    public static OnMemoryCallbacks getCallListener() {
        return callListener;
    }

    /**
     * Set only when an update was detected and at least one listed resource was copied during
     * handleResCopyLogic; otherwise it stays false for the life of the process.
     */
    private static boolean isUpgradeInstall = false;

    public static boolean isUpgradeInstall() {
        return isUpgradeInstall;
    }

    /**
     * Keeps two stored install times as a sliding pair: time1 takes the previous time2, and time2
     * takes the package's current lastUpdateTime. When the stored time2 differs from
     * lastUpdateTime, the app has been updated since the last run. ResFileList.dat is then copied
     * from assets first, and its non-empty trimmed lines become the list of assets to copy.
     * isUpgradeInstall is set if any of those copy. Any exception is only printed.
     */
    private static void handleResCopyLogic() {
        try {
            String installTime1 = ShareUtil.read(Const.Core.INSTALL_TIME1, null);
            String installTime2 = ShareUtil.read(Const.Core.INSTALL_TIME2, null);

            // Both times are present only after an earlier run saved them; if either is missing,
            // the first-run branch records firstInstallTime in both.
            if ((null != installTime1) && (null != installTime2)) {
                // 应用非首次运行
                PackageManager manager = getContext().getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(getContext().getPackageName(), 0);
                String time = String.valueOf(packageInfo.lastUpdateTime);

                LogUtil.d(TAG, "last update time  " + time);
                // The times are saved before copying, so if copying fails the next run sees
                // matching times and does not try again.
                ShareUtil.save(Const.Core.INSTALL_TIME1, installTime2);
                ShareUtil.save(Const.Core.INSTALL_TIME2, time);

                if (!installTime2.equals(time)) {
                    String fileName = "ResFileList.dat";
                    List<String> fileNameList = new ArrayList<>();
                    fileNameList.add(fileName);
                    boolean copyRes = copyResource(fileNameList);
                    if (copyRes) {
                        File storageDir = getContext().getExternalFilesDir(null);
                        if (null == storageDir) {
                            return;
                        }
                        BufferedReader buffreader = null;
                        try {
                            fileNameList.clear();
                            // Reads the copy just written to the external files directory, not the
                            // asset itself.
                            FileReader fr = new FileReader(storageDir.getPath() + "/" + fileName);
                            buffreader = new BufferedReader(fr);
                            String line = "";
                            while ((line = buffreader.readLine()) != null) {
                                if (!TextUtils.isEmpty(line)) {
                                    fileNameList.add(line.trim());
                                }
                            }
                            boolean flag = copyResource(fileNameList);
                            if (flag) {
                                isUpgradeInstall = true;
                            }
                        } finally {
                            if (null != buffreader) {
                                buffreader.close();
                            }
                        }
                    } else {
                        LogUtil.d(TAG, "没有发现资源需要拷贝");
                    }
                }

            } else {
                LogUtil.d(TAG, "first run after app was installed");
                // 应用程序第一次运行，记录应用安装时间
                PackageManager manager = getContext().getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(getContext().getPackageName(), 0);
                String time = String.valueOf(packageInfo.firstInstallTime);
                LogUtil.d(TAG, "install time is " +  time);
                ShareUtil.save(Const.Core.INSTALL_TIME1, time);
                ShareUtil.save(Const.Core.INSTALL_TIME2, time);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each root-level asset whose name exactly matches a list entry into the external files
     * directory, overwriting any existing file. Names are matched against assetManager.list(""),
     * so entries that contain a folder path never match. Returns true if at least one file copied;
     * an exception part way through returns false even if earlier files were copied.
     */
    private static boolean copyResource(List<String> fileNameList) {
        File storageDir = getContext().getExternalFilesDir(null);
        if (null == storageDir) {
            LogUtil.d(TAG, "目标目录不存在，资源拷贝失败");
            return false;
        } else if (null == fileNameList || fileNameList.isEmpty()) {
            LogUtil.d(TAG, "resource list is empty. abort operation.");
            return false;
        }
        LogUtil.d(TAG, "resource list is " + fileNameList);
        AssetManager assetManager = getContext().getAssets();
        try {
            boolean flag = false;
            String[] dirs = assetManager.list("");
            if (null != dirs && dirs.length > 0) {
                for (String str: dirs) {
                    if (fileNameList.contains(str)) {
                        BufferedInputStream buffreader = null;
                        BufferedOutputStream buffwriter = null;
                        try {
                            InputStream is = assetManager.open(str, AssetManager.ACCESS_BUFFER);
                            buffreader = new BufferedInputStream(is);
                            FileOutputStream fos = new FileOutputStream(storageDir.getPath() + "/" + str);
                            buffwriter = new BufferedOutputStream(fos);
                            // Copies in 1024-byte chunks, flushing after each write.
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = buffreader.read(buffer)) != -1) {
                                buffwriter.write(buffer, 0, len);
                                buffwriter.flush();
                            }
                            // 只要有一个文件拷贝成功，就返回true
                            flag = true;
                            LogUtil.d(TAG, "copy " + str + " success");
                        } finally {
                            if (null != buffreader) {
                                buffreader.close();
                            }
                            if (null != buffwriter) {
                                buffwriter.close();
                            }
                        }
                    }
                }
            }
            return flag;
        } catch (Exception e) {
            LogUtil.e("TAG", e.getMessage(), e);
        }

        return false;
    }

    /**
     * Registered for the battery-changed broadcast, which is sticky, so the current state is
     * delivered right after registration and again on each change.
     */
    static class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Missing level and scale extras both default to 100, which gives 100 percent.
                int level = intent.getIntExtra("level", 100);
                int scale = intent.getIntExtra("scale", 100);
                int temp = intent.getIntExtra("temperature", 0);
                // Integer percent: level 45 with scale 50 gives 90; values outside 0 to 100 are
                // not stored.
                int batteryLevel = level * 100 / scale;
                // Temperature arrives in tenths of a degree Celsius, so 325 becomes 32.5.
                float batteryTemp = temp / 10.0f;
                LogUtil.d(TAG, "battery level is " + batteryLevel);
                LogUtil.d(TAG, "battery temp is " + batteryTemp + "℃");
                if (batteryLevel >= 0 && batteryLevel <= 100) {
                    BatteryUtil.setBatteryLevel(batteryLevel);
                }
                BatteryUtil.setBatteryTemp(batteryTemp);
            }
        }
    }
}
