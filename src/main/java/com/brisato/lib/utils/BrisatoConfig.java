/*
 * Holds process-wide SDK settings in one lazily created instance, filled from a key=value text
 * file in the app's assets. getInstance returns the shared object. loadConfig must run with a
 * Context before the public fields reflect the file; until then they keep their initializer
 * values. readConfigMap turns the asset into a map, and loadConfig converts each known key into a
 * typed field through parseFlag, parseFlagOr or number parsing, then logs the result via toString.
 * isLauncherActivity is a separate helper that compares a Context's class with the package's
 * launch activity.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.lib.controller.GlobalLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

public final class BrisatoConfig {

    /**
     * Created on the first getInstance call and never replaced, so every caller reads and changes
     * the same field values.
     */
    private static BrisatoConfig instance;

    /**
     * Kept equal to the static GlobalLog.DEBUG, which loadConfig sets from the "debug" key. It
     * also lifts the lower limits on the check intervals.
     */
    public boolean DEBUG = false;
    public boolean testServer = false;
    // test_host: with test_server=1, the host (ending in '/') that stands for the test and IP hosts
    public String testHost = null;
    private boolean hostMode = false;
    public boolean supportLr2 = false;
    public boolean factoryTest = false;
    public boolean remoteGame = false;
    public boolean vrMode = false;
    public boolean fullScreenMode = true;
    public boolean checkDriver = true;
    public boolean autoConnGuide = false;
    public boolean autoGameGuide = true;
    public boolean lockPlayer = false;
    public boolean enableTouchConfig = true;
    public boolean autoLoadMouse = false;
    public boolean supportMorePlayer = false;
    public boolean showOnlyLauncher = false;
    public boolean selectForceExit = false;
    public boolean useBtnStart = false;
    public boolean backAddSelect = true;
    public boolean isDriver = false;
    public boolean isTv = false;
    public boolean useBackSelect = false;
    /**
     * Key code treated as back. loadConfig chooses KEYCODE_BACK or KEYCODE_BUTTON_SELECT from the
     * "back_btn" key.
     */
    public int backKeyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
    public int enterKey = KeyEvent.KEYCODE_BUTTON_X;

    /**
     * loadConfig sets 2 or 3 for the two recognized "sdk" values, and 1 for any other value or a
     * missing key.
     */
    public int sdkMode = 1;

    /**
     * Intervals are in milliseconds. Config values are minutes multiplied by 60000, so 1800000 is
     * 30 minutes.
     */
    public long intervalTime = 1800000L;
    /**
     * A tenth of intervalTime, which is 180000 ms with the defaults. loadConfig recomputes it
     * whenever it changes intervalTime.
     */
    public long forceCheckTime = intervalTime / 10;
    /**
     * 43200000 ms is 720 minutes, the same value loadConfig falls back to when "update_time"
     * doesn't parse.
     */
    public long updateTipTime = 43200000L;
    /**
     * 3600000 ms is 60 minutes, matching the fallback for an unparsable "brisato_check_time".
     */
    public long checkShowTime = 3600000L;

    public String channelCode = "N0000";

    public int classVersion = 1;

    /**
     * Filled from the Context at the start of loadConfig, before the file is read, so it is set
     * even when loading fails. Only toString reads it.
     */
    private String PACKAGE_NAME = "";

    /**
     * Returns true only for "1" after trimming. Null, "0" and any other text give false, so a key
     * missing from the file switches the flag off.
     */
    private static boolean parseFlag(String value) {
        boolean ret = false;
        if (value != null) {
            if ("1".equals(value.trim())) {
                ret = true;
            } else if ("0".equals(value.trim())) {
                ret = false;
            }
        }
        return ret;
    }
    /**
     * True only when the runtime class of the context, typically an Activity, has the same name as
     * the launch activity of its own package. It is false when no launch intent exists or the
     * lookup fails.
     */
    public static boolean isLauncherActivity(Context context) {
        String launcharName = getLauncherClassName(context);

        return launcharName != null && context != null &&
        TextUtils.equals(context.getClass().getName(), launcharName) ;
    }

    /**
     * Asks PackageManager for the package's launch intent and returns its component class name.
     * Returns null when the package has no launcher entry or its info can't be found.
     */
    private static String getLauncherClassName(Context context) {
        String launcherActivityName = null;
        try {
            String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.packageName;
            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (mainIntent != null) {
                launcherActivityName = mainIntent.getComponent().getClassName();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return launcherActivityName;
    }

	/**
	 * Works like parseFlag, but returns the given default for null or any text other than "1" or
	 * "0", so for example "yes" keeps the default.
	 */
	private static boolean parseFlagOr(String value, boolean _default) {
		boolean ret = _default;
		if (value != null) {
			if ("1".equals(value.trim())) {
				ret = true;
			} else if ("0".equals(value.trim())) {
				ret = false;
			}
		}
		return ret;
	}

    /**
     * Synchronized so that two threads making the first call at the same time can't create two
     * instances.
     */
    public static synchronized BrisatoConfig getInstance() {
        if (instance == null) {
            instance = new BrisatoConfig();
        }
        return instance;
    }

    /**
     * Returns an empty map, never null, when the asset can't be opened. A read error keeps
     * whatever lines were parsed before it.
     */
    private static Map readConfigMap(Context context, String fileName) {
        Map ret = new Hashtable();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            if (inputStream == null) {
                return ret;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                // Splitting on every '=' means only the text between the first and second '='
                // becomes the value, so "a=b=c" gives key "a" and value "b".
                String[] items = line.split("=");
                // Lines without '=' or with nothing after it, including blank lines, are skipped.
                if (items.length < 2) {
                    continue;
                }
                String key = items[0].trim();
                String value = items[1].trim();
                if (value.length() == 0) {
                    continue;
                }
                // A key starting with '#' marks a comment line. A later duplicate key overwrites
                // the earlier value.
                if (key.startsWith("#")) {
                    continue;
                }
                ret.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns false when context is null or the file yields no entries; in that case every setting
     * except PACKAGE_NAME is left as it was. Boolean flags are reassigned on every call, so a key
     * missing from the file resets its flag to the default. Numeric and string settings change
     * only when their key is present.
     */
    public final boolean loadConfig(Context context) {
        if (context == null) {
            return false;
        }
        PACKAGE_NAME = context.getPackageName();
        Map map = readConfigMap(context, "nibirusdk.config");
        if (map == null || map.size() == 0) {
            return false;
        }
        // set debug
        String value = (String) map.get("debug");
        // The debug key is read first because the checktime and brisato_check_time limits below
        // depend on DEBUG.
        if (value != null && value.trim().equals("1")) {
            GlobalLog.DEBUG = true;

            DEBUG = GlobalLog.DEBUG;
            android.util.Log.v("BrisatoConfig", "enable dubug mode: " + GlobalLog.DEBUG);
        } else {
            GlobalLog.DEBUG = false;
            DEBUG = GlobalLog.DEBUG;
            android.util.Log.v("BrisatoConfig", "enable dubug mode: " + GlobalLog.DEBUG);
        }
        value = (String) map.get("checktime");
        if (value != null) {
            long time = 0;
            try {
                time = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
                time = 30;
            }
            // Outside debug mode, values under 10 minutes, including negatives, become 30. For
            // example "5" gives 30 minutes, intervalTime 1800000 and forceCheckTime 180000. In
            // debug mode any parsed value, such as "1", is used as is.
            if (time < 10 && !DEBUG) {
                time = 30;
            }
            intervalTime = time * 60000L;
            forceCheckTime = intervalTime / 10;
            GlobalLog.v("set interval time: " + time + " min");
        }

        // check time for brisato
        value = (String) map.get("brisato_check_time");
        if (value != null) {
            long time = 0;
            try {
                time = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
                time = 60;
            }
            // Zero or negative minutes become 60 unless debugging, so "0" gives checkShowTime
            // 3600000.
            if (time < 1 && !DEBUG) {
                time = 60;
            }
            checkShowTime = time * 60000L;
            GlobalLog.v("set brisato check interval time: " + time + " min");
        }

        // set update tick time
        value = (String) map.get("update_time");
        if (value != null) {
            long time = 0;
            try {
                time = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
                time = 60 * 12;
            }
            // No lower limit applies here, so "0" makes updateTipTime zero.
            updateTipTime = time * 60000L;
            GlobalLog.v("set update display time: " + time + " min");
        }

        // set brisato class version
        value = (String) map.get("class_version");
        if (value != null) {
            int version = 0;
            try {
                version = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
                version = 1;
            }
            // An unparsable value falls back to 1, the same as the field default.
            classVersion = version;
            GlobalLog.v("set class version: " + version);
        } else {
            GlobalLog.v("set class version failed");
        }

        // set channel code
        value = (String) map.get("channel_code");
        if (value != null) {
            // Stored exactly as readConfigMap trimmed it.
            channelCode = value;
            GlobalLog.v("set channel version: " + channelCode);
        } else {
            GlobalLog.v("set channel version failed");
        }

        value = (String) map.get("test_server");
        testServer = parseFlag(value);
        // Holds the raw value, or null when the key is absent. It is not checked against
        // testServer.
        testHost = (String) map.get("test_host");

        value = (String) map.get("enter_key");
        if (value != null) {
            int key = 0;
            try {
                key = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable value falls back to the field default, KEYCODE_BUTTON_X. Any
                // integer is accepted without checking that it is a real key code.
                key = KeyEvent.KEYCODE_BUTTON_X;
            }
            enterKey = key;
            GlobalLog.v("set enter key: " + enterKey);
        }

        value = (String) map.get("unity_obj");

        value = (String) map.get("host_mode");
        hostMode = parseFlag(value);

        value = (String) map.get("support_lr2");
        supportLr2 = parseFlag(value);

        value = (String) map.get("factory");
        factoryTest = parseFlag(value);

        value = (String) map.get("remote_game");
        remoteGame = parseFlag(value);

        value = (String) map.get("vr_mode");
        vrMode = parseFlag(value);

        value = (String) map.get("full_screen_mode");
        fullScreenMode = parseFlagOr(value, true);

        value = (String) map.get("auto_check_driver");
        checkDriver = parseFlagOr(value, true);

        value = (String) map.get("auto_check_conn");
        autoConnGuide = parseFlag(value);

        value = (String) map.get("auto_show_guide");
        autoGameGuide = parseFlagOr(value, true);

        value = (String) map.get("lock_player");
        lockPlayer = parseFlag(value);

        value = (String) map.get("enable_touch_config");
        enableTouchConfig = parseFlagOr(value, true);

        value = (String) map.get("auto_load_mouse");
        autoLoadMouse = parseFlagOr(value, false);

        value = (String) map.get("support_moreplayer");
        supportMorePlayer = parseFlagOr(value, false);

        value = (String) map.get("show_only_launcher");
        showOnlyLauncher = parseFlagOr(value, false);

        value = (String) map.get("select_force_exit");
        selectForceExit = parseFlagOr(value, false);

        value = (String) map.get("touch_game");

        value = (String) map.get("use_btn_start");
        useBtnStart = parseFlagOr(value, false);

        value = (String) map.get("back_add_select");
        backAddSelect = parseFlagOr(value, true);

        value = (String) map.get("is_driver");
        isDriver = parseFlagOr(value, false);

        value = (String) map.get("oversea");

        value = (String) map.get("is_tv");
        isTv = parseFlagOr(value, false);

        value = (String) map.get("use_back_select");
        useBackSelect = parseFlagOr(value, false);


        // Runs after "auto_load_mouse" is read, so that key only takes effect when use_btn_start
        // is 1. Otherwise mouse loading is forced on.
        if (!useBtnStart) {
            autoLoadMouse = true;
        }

        value = (String) map.get("sdk");
        if (value != null) {
            // The comparison is exact and case-sensitive.
            if (value.equals("google")) {
                sdkMode = 2;
            } else if (value.equals("brisato_google")) {
                sdkMode = 3;
            } else
                sdkMode = 1;
        } else {
            sdkMode = 1;
        }

        // A value that is neither "back" nor "select" leaves backKeyCode at its current value,
        // while a missing key resets it to SELECT.
        String backBtn = (String) map.get("back_btn");
        if (backBtn == null) {
            backKeyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
        } else if (TextUtils.equals(backBtn, "back")) {
            backKeyCode = KeyEvent.KEYCODE_BACK;
        } else if (TextUtils.equals(backBtn, "select")) {
            backKeyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
        }

        GlobalLog.d(" ========== SDK CONFIG ============ ");
        GlobalLog.d(this.toString());
        GlobalLog.d(" ========== SDK CONFIG ============ ");
        return true;
    }

    /**
     * Used to log the loaded configuration. It lists only some of the fields, and leaves out the
     * key and touch settings.
     */
    @Override
    public final String toString() {
        return "BrisatoConfig [DEBUG=" + DEBUG + ", TEST_SERVER=" + testServer + ", HOST_MODE="
                + hostMode + ", SUPPORT_LR2=" + supportLr2 + ", FACTORY_TEST=" + factoryTest
                + ", REMOTE_GAME=" + remoteGame + ", VR_MODE=" + vrMode + ", SUPPORT_FULL_SCREEN_MODE="
                + fullScreenMode + ", CHECK_DRIVER=" + checkDriver + ", AUTO_CONN_GUIDE=" + autoConnGuide
                + ", AUTO_GAME_GUIDE=" + autoGameGuide + ", SDK_MODE=" + sdkMode
                + ", INTERVAL_TIME=" + intervalTime + ", FORCE_CHECK_TIME=" + forceCheckTime
                + ", UPDATE_TIP_TIME=" + updateTipTime + ", CHANNEL_CODE=" + channelCode
                + ", BRISATO_CODE=" + classVersion + ", CHECK_SHOW_TIME=" + checkShowTime
                + ", PACKAGE_NAME=" + PACKAGE_NAME + "]";
    }

}
