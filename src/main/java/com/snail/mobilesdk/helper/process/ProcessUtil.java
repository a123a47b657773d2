/*
 * Wraps the system ActivityManager, obtained once at construction. It reports memory through
 * CommonUtil, lists the packages of running processes other than this app, and kills background
 * processes by package. The list from getRunningProcess can be passed straight to killProgress.
 */
package com.snail.mobilesdk.helper.process;

import android.app.ActivityManager;
import android.content.Context;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台进程清理，需要KILL_BACKGROUND_PROCESSES权限
 */
public class ProcessUtil {

    private static final String TAG = "ProcessUtil";

    private final ActivityManager activityManager;

    public ProcessUtil() {
        activityManager = (ActivityManager) MobileSDK.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 总内存，单位:byte
     */
    public long getTotalMemory() {
        return CommonUtil.getTotalMemory();
    }

    /**
     * 可用内存，单位:byte
     */
    public long getMemory() {
        return CommonUtil.getAvailableMemorySize();
    }

    /**
     * 除本应用外正在运行的进程的包名
     */
    public List<String> getRunningProcess() {
        List<String> packages = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case an empty list is returned.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    // One process can host several packages, and a package can appear in several
                    // processes, so contains keeps each name once in first-seen order.
                    if (!pkg.equals(CommonUtil.getAppPackage()) && !packages.contains(pkg)) {
                        packages.add(pkg);
                    }
                }
            }
        }
        LogUtil.d(TAG, "running process is " + packages);
        return packages;
    }

    public void killProgress(List<String> packages) {
        for (String pkg : packages) {
            // Works per package name; the system only kills processes it treats as background.
            activityManager.killBackgroundProcesses(pkg);
            LogUtil.d(TAG, "kill background process " + pkg);
        }
    }
}
