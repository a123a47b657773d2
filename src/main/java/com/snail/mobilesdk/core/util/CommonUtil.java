/*
 * Static helpers for the SDK that read app, device, network, memory and CPU facts, resolve
 * localized strings, build storage paths and route runtime-permission results, all through the
 * context from MobileSDK.getContext(). Localized text goes from getString either to the built-in
 * Language tables, chosen by the system language, or to the translationJson array, chosen by the
 * language stored with ShareUtil. Some values are kept between calls: the device id and the
 * selected language live in ShareUtil, lifeCycleId lives in a static field for the life of the
 * process, and the permission listener is one static slot shared by requestPermission and the two
 * notify methods. Many lookups catch their exception and return a fallback such as "", "0", 0 or
 * false instead of throwing.
 */
package com.snail.mobilesdk.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.activity.PermissionActivity;
import com.snail.mobilesdk.core.log.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class-wide suppression covers the older Display and WifiInfo calls that are used on earlier API
 * levels.
 */
@SuppressWarnings("deprecation")
public class CommonUtil {

    public static final String TAG = "CommonUtil";

    public static final String TYPE_ID = "id";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_DRAWABLE = "drawable";

    /**
     * Preference key under which getDeviceID keeps the id it chose, so later calls return the same
     * value.
     */
    public static final String SHARE_DEVICE_ID = "u_d_s";
    public static final String SELECTED_LANGUAGE = "select_language_key";

    /**
     * Lazily filled by getLifeCycleId and public, so setting it to null or empty makes the next
     * call generate a new id.
     */
    public static String lifeCycleId;
    /**
     * Expected to hold a JSON array of objects, each with a "lang" field and one object per node
     * mapping keys to text; getString ignores it while it is null or empty.
     */
    public static String translationJson;

    private static PermissionListener permissionListener;

    public static String getAppPackage() {

        return MobileSDK.getContext().getPackageName();
    }

    public static String getAppVersion() {

        String version = null;
        try {
            version = MobileSDK.getContext().getPackageManager().getPackageInfo(getAppPackage(), 0).versionName;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        return version;
    }

    /**
     * Returns 0 when no resource of that name and type exists in the app package.
     */
    public static int getResId(String name, String type) {

        return MobileSDK.getContext().getResources().getIdentifier(name, type, MobileSDK.getContext().getPackageName());
    }

    /**
     * Uses the JSON translations only when both a selected language and translationJson are
     * present; otherwise it uses the built-in tables. Any exception leaves the result as "".
     */
    public static String getString(String node, String key) {

        String value = "";
        try {
            if (TextUtils.isEmpty(getSelectedLanguage()) || TextUtils.isEmpty(translationJson)) {
                value = getDefaultString(node, key);
            } else {
                value = getStringFromJson(node, key);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        return value;
    }

    public static String getDefaultString(String node, String key) {

        // Any system language other than "zh" falls back to the English table.
        return "zh".equalsIgnoreCase(getSystemLanguage()) ? Language.Chinese.get(node, key) : Language.English.get(node, key);
    }

    //从翻译JSON中获取所选语言的字符串
    public static String getStringFromJson(String node, String key) {

        // A missing node, a missing key, or an entry without "lang" throws JSONException, which is
        // logged before falling through to the built-in string. The first array entry whose "lang"
        // matches wins.
        try {
            String currentLanguage = getSelectedLanguage();
            JSONArray languageArray = new JSONArray(translationJson);
            for (int i = 0; i < languageArray.length(); i++) {
                JSONObject jsonObject = languageArray.getJSONObject(i);
                String language = jsonObject.getString("lang");
                if (currentLanguage.equals(language)) {
                    JSONObject languageJSONObject = jsonObject.getJSONObject(node);
                    return languageJSONObject.getString(key);
                }
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, e.getMessage());
        }

        return getDefaultString(node, key);
    }

    //判断是否有网络
    public static boolean isNetworkAvailable() {

        try {
            ConnectivityManager connManager = (ConnectivityManager) MobileSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // An active network must be both available and connected. A null result, meaning no
            // active network, returns false.
            if (info != null && info.isAvailable() && info.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //获的可用内存的大小
    public static long getAvailableMemorySize() {

        ActivityManager.MemoryInfo memInfo = getMemoryInfo();
        long size = memInfo.availMem;
        LogUtil.d(TAG, "FreeMemory Size is " + size + " bytes");
        return size;
    }

    //获取ip地址
    public static String getIPAddress() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface netWorkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = netWorkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    // The dotted-quad regex keeps only IPv4 text, so IPv6 addresses are skipped.
                    // The first match across all interfaces is returned.
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$")) {
                        String hostAddress = inetAddress.getHostAddress();
                        return TextUtils.isEmpty(hostAddress) ? "0.0.0.0" : hostAddress;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        return "0.0.0.0";
    }

    //获取设备的mac地址
    public static String getMacAddress() {

        String MacAddress = "";
        // From Marshmallow on, this returns "" without querying the Wi-Fi service.
        if (AndroidVersion.hasMarshmallow()) {
            return MacAddress;
        }

        try {
            final WifiManager wifi = (WifiManager) MobileSDK.getContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wifi.getConnectionInfo();
            if (null != info) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return MacAddress;
    }

    //设备的序列号
    public static String getSerial() {

        return Build.SERIAL;
    }

    //获取设备服务供应商的类型
    public static String getProviderName() {

        String providersName = "";
        try {
            // Reading the subscriber id can throw when the permission is missing. That case is
            // logged and then treated like an empty id, giving "0".
            TelephonyManager telephonyManager = (TelephonyManager) MobileSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            providersName = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }

        // The subscriber id is matched by prefix: "46000" and "46002" map to "2", "46001" to "1",
        // "46003" to "3", and anything else, including an empty id, maps to "0".
        if (!TextUtils.isEmpty(providersName)) {
            if (providersName.startsWith("46000") || providersName.startsWith("46002")) {
                providersName = "2";            //中国移动
            } else if (providersName.startsWith("46001")) {
                providersName = "1";            //中国联通
            } else if (providersName.startsWith("46003")) {
                providersName = "3";            //中国电信
            } else {
                providersName = "0";
            }
        } else {
            providersName = "0";
        }

        return providersName;
    }

    //设备的注册id
    public static String getDeviceID() {

        String deviceID = ShareUtil.read(SHARE_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceID)) {                     //sp中拿不到，读取serial是否有效，无效生成新的
            deviceID = getSerial();
            // A serial is kept only if it is non-empty, longer than four characters and not
            // Build.UNKNOWN. Otherwise a random UUID is stored, so the id stays stable once saved.
            if (!TextUtils.isEmpty(deviceID) && deviceID.length() > 4 && !Build.UNKNOWN.equals(deviceID)) {
                ShareUtil.save(SHARE_DEVICE_ID, deviceID);
            } else {
                deviceID = UUID.randomUUID().toString();    //生成新的
                ShareUtil.save(SHARE_DEVICE_ID, deviceID);
            }
        }

        return deviceID;
    }

    //固定地址的主机可用manifest的meta-data(key)改为另一主机，如 http://127.0.0.1:18082；未设置时用原地址
    public static String getHostUrl(String key, String url) {

        try {
            Bundle metaData = MobileSDK.getContext().getPackageManager()
                    .getApplicationInfo(getAppPackage(), PackageManager.GET_META_DATA).metaData;
            String host = metaData == null ? null : metaData.getString(key);
            if (!TextUtils.isEmpty(host)) {
                return host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }

        return url;
    }

    public static String getDeviceName() {

        return android.os.Build.BRAND + " " + android.os.Build.MODEL;

    }


    //设备的分辨率的宽
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getScreenWidth() {

        WindowManager wm = (WindowManager) MobileSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth;
        // Display.getSize is used from Honeycomb MR2 on, and the older getWidth below that.
        if (AndroidVersion.hasHoneycombMR2()) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        } else {
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    //设备的分辨率的高
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getScreenHeight() {

        WindowManager wm = (WindowManager) MobileSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight;
        // Same version split as getScreenWidth, using the y component for height.
        if (AndroidVersion.hasHoneycombMR2()) {
            Point point = new Point();
            display.getSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = display.getHeight();
        }

        return screenHeight;
    }

    public static String getLifeCycleId() {

        if (TextUtils.isEmpty(lifeCycleId)) {
            // A UUID with its four dashes removed gives a 32-character hex id that stays the same
            // until the field is cleared.
            lifeCycleId = UUID.randomUUID().toString().replace("-", "");
        }

        LogUtil.d(TAG, "lifeCycleId is " + lifeCycleId);
        return lifeCycleId;
    }

    public static String getDirPath(String toDir) {

        String path = null;
        // With mounted external storage the app-specific external directory is used. Here path
        // stays null if getExternalFilesDir returns null. Without mounted storage, the same
        // "mobilesdk/<toDir>" layout is built under the internal files directory.
        if (isMountedSDCard()) {
            File dir = MobileSDK.getContext().getExternalFilesDir("mobilesdk/" + toDir);
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                path = dir.getPath();
            }
        } else {
            path = MobileSDK.getContext().getFilesDir().getPath() + File.separator + "mobilesdk/" + toDir;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return path;
    }

    public static String getAbsolutePath() {

        String dir = "";
        try {
            // If the external files directory is unavailable, the exception is swallowed and "" is
            // returned.
            File file = MobileSDK.getContext().getExternalFilesDir("");
            if (!file.exists()) {
                file.mkdirs();
            }
            dir = file.getPath();
        } catch (Exception e) {
        }

        return dir;
    }

    //判断设备是否进行了root
    public static boolean isRoot() {

        boolean rooted = false;
        try {
            // The device counts as rooted if an su binary exists at either of the two checked
            // paths.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                rooted = false;
            } else {
                rooted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rooted;
    }

    public static boolean isFirstLaunch() {

        // Reads a stored flag under Const.Core.IS_FIRST_LAUNCH, defaulting to false when nothing
        // was saved.
        return ShareUtil.read(Const.Core.IS_FIRST_LAUNCH, false);
    }

    public static boolean isMountedSDCard() {

        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    //获得网络类型
    public static String getNetworkType() {

        // Result codes: "0" unknown or none, "1" Wi-Fi, "2" 2G, "3" 3G, "4" LTE.
        String type = "0";

        // wifi
        ConnectivityManager wifiConnManager = (ConnectivityManager) MobileSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = wifiConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            NetworkInfo.State wifiState = wifiNetworkInfo.getState();
            // A connected Wi-Fi network takes priority, and the mobile network is not consulted.
            if (wifiState == NetworkInfo.State.CONNECTED) {
                type = "1";          //WIFI
                return type;
            }
        }

        // gprs
        ConnectivityManager mobileConnManager = (ConnectivityManager) MobileSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = mobileConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null) {
            // The mobile subtype is read without checking whether that network is connected, and
            // subtypes not listed below default to "3".
            int subtype = mobileNetworkInfo.getSubtype();
            LogUtil.d(TAG, "network type is " + subtype);
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    type = "0";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = "2";          //2G
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = "3";          //3G
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4";          //4G
                    break;
                default:
                    type = "3";
                    break;
            }
        }

        return type;
    }

    /**
     * Matches public methods, including inherited ones, by name only, so any overload counts. A
     * class that cannot be loaded yields false.
     */
    public static boolean isMethodExist(String clazz, String method) {

        try {
            Class<?> targetClass = Class.forName(clazz);
            Method[] methods = targetClass.getMethods();
            for (Method tempMethod : methods) {
                if (method.equals(tempMethod.getName())) {
                    LogUtil.d(TAG, "find " + method + " method in " + clazz);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "Not find " + method + "  method in " + clazz);
        return false;
    }

    public static boolean checkPermissionGranted(String permission) {

        //没有checkSelfPermission方法时视为已授权
        if (!isMethodExist("android.support.v4.content.ContextCompat", "checkSelfPermission")) {
            return true;
        }

        return ContextCompat.checkSelfPermission(MobileSDK.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, PermissionListener listener) {

        // The single static listener is overwritten by each request, so only the latest caller
        // receives results.
        permissionListener = listener;
        PermissionActivity.requestPermission(activity, permission);
    }

    /**
     * Forwards a grant to the listener stored by the most recent requestPermission; does nothing
     * if none was set.
     */
    public static void notifyRequestPermissionGranted(String permission) {

        if (permissionListener != null) {
            permissionListener.onGranted(permission);
        }
    }

    public static void notifyRequestPermissionDenied(String permission) {

        if (permissionListener != null) {
            permissionListener.onDenied(permission);
        }
    }

    public static String getAppName() {

        int stringId = MobileSDK.getContext().getApplicationInfo().labelRes;
        return MobileSDK.getContext().getResources().getString(stringId);
    }

    public static int getScreenOrientation() {

        Configuration mConfiguration = MobileSDK.getContext().getResources().getConfiguration();
        return mConfiguration.orientation;
    }

    public static String getSelectedLanguage() {

        return ShareUtil.read(SELECTED_LANGUAGE, "");
    }

    public static void setSelectedLanguage(String language) {

        ShareUtil.save(SELECTED_LANGUAGE, language);
    }

    public static String getSystemLanguage() {

        return Locale.getDefault().getLanguage();
    }

    public static String getDefaulLanguage(String chinese, String english) {

        // Returns the Chinese text only when the system language is exactly "zh"; otherwise the
        // English text.
        return !(getSystemLanguage()).equals("zh") ? english : chinese;
    }

    /**
     * 检查有没有补丁
     */
    public static void checkForPatches() {

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    public static String getOSVersion() {

        return Build.VERSION.RELEASE;
    }

    private static long getTotalMemoryKb() {

        // Fallback in kilobytes, returned if reading or parsing fails.
        long memsize = 40000;

        String path = "proc/meminfo";
        InputStream is = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("cat " + path);
            is = p.getInputStream();

            StringBuilder sb = new StringBuilder();
            byte[] data = new byte[1024];
            while (is.read(data) != -1) {
                sb.append(new String(data));
            }
            String line = sb.toString();
            // Parses the first line and takes its second whitespace-separated token. For example,
            // "MemTotal:  2048000 kB" gives 2048000.
            String info = line.split("[\n]+")[0];
            String memory = (info.trim().split("[ ]+"))[1];
            memsize = Long.parseLong(memory);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        return memsize;
    }

    /**
     * Returns the total PSS of the process whose name equals the app package. It returns 0 if no
     * such process is listed or any step throws.
     */
    public static int getCostMemorySize() {

        try {
            ActivityManager mActivityManager = (ActivityManager) MobileSDK.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessesList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();

                int pid = runningAppProcessInfo.pid;

                String processName = runningAppProcessInfo.processName;

                int[] myMempid = new int[]{pid};
                //返回一个活动管理器类Debug.MemoryInfo
                Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(myMempid);
                Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
                int total = memoryInfo.getTotalPss();

                if (getAppPackage().equals(processName)) {
                    return total;
                }

            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory() {

        long totalMem;
        // Below Jelly Bean, MemoryInfo has no totalMem, so the kilobyte value is converted to
        // bytes by multiplying by 1024.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = getTotalMemoryKb() * 1024;
        } else {
            final ActivityManager.MemoryInfo memInfo = getMemoryInfo();
            totalMem = memInfo.totalMem;
        }
        return totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {

        final ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

        final ActivityManager am = (ActivityManager) MobileSDK.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(outInfo);

        return outInfo;
    }

    public static String getCpu() {

        String[] cpuInfos = {"/system/bin/cat", "/proc/cpuinfo"};
        ProcessBuilder cpuInfoBuilder = new ProcessBuilder(cpuInfos);
        StringBuilder sb = new StringBuilder();
        try {
            Process process = cpuInfoBuilder.start();
            InputStream cpuStream = process.getInputStream();
            byte[] cpu = new byte[1024];
            //只读取第一段数据
            if (cpuStream.read(cpu) != -1) {
                sb.append(new String(cpu));
            }
            cpuStream.close();
            process.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    public static String getCpuFramework() {

        try {
            String cpuInfo = getCpu();
            // Takes the text after the first colon-plus-whitespace, up to the next space. For
            // example, "Processor\t: ARMv7 Processor rev 3" gives "ARMv7". If there is no such
            // colon, parts[1] throws and "" is returned.
            String[] parts = cpuInfo.split(":\\s+", 2);
            String[] frameworks = parts[1].split(" ");
            return frameworks[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static int getCpuCores() {

        class CpuFilter implements FileFilter {

            public boolean accept(File pathname) {

                //检查文件名是否以cpu开头，并且后面跟着数字
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            //获取cpu核数
            File dir = new File("/sys/devices/system/cpu/");
            // If listFiles returns null, reading length throws and the catch returns 1.
            File[] files = dir.listFiles(new CpuFilter());
            LogUtil.d("TAG", "CPU　is " + files.length + "核");
            return files.length;
        } catch (Exception e) {
            return 1;
        }

    }

}
