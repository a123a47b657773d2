/*
 * Polls the device for packages from two caller-supplied lists, one of apps that must not be
 * installed and one of apps that must not be running, and forces the game to exit on a match.
 * startIllegalAppWatcher starts a thread that runs its own Looper, plus a second thread that waits
 * on a latch until that Looper's Handler exists and then schedules the first check. Each check
 * that finds nothing reschedules itself 10 seconds later, as long as the running flag is still
 * set. On a match, the app's label is stored in illegalAppName, polling stops, and a dialog on the
 * UI thread ends the activity and the process. All state is static, so every call shares it.
 */
package com.snail.mobilesdk.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * <p>Class:com.snail.mobilesdk.helper.IllegalAppWatcher </p>
 */
class IllegalAppWatcher {
    private final static String TAG = "IllegalAppWatcher";

    /**
     * Cleared by stopIllegalAppWatcher and by alertToExit; a check that has already run reads it
     * to decide whether to schedule the next one.
     */
    private static boolean isIllegalAppWatcherRunning = false;
    /**
     * Assigned on the looper thread before the latch is released, so the checker thread sees it
     * once await returns.
     */
    private static Handler loopHandler;

    private static Looper looper;

    /**
     * Label of the most recently matched package; it keeps an earlier value, or stays null, when
     * the label lookup fails.
     */
    public static String illegalAppName;

    static void startIllegalAppWatcher(final Activity activity,
                                       final String[] illegalInstallApp, final String[] illegalRunningApp) {
        isIllegalAppWatcherRunning = true;
        // Without this wait, checkIllegalApp could see a null loopHandler and silently schedule
        // nothing, because it only posts when the handler is set.
        final CountDownLatch looperReady = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                loopHandler = new Handler();
                looper = Looper.myLooper();
                looperReady.countDown();
                // Blocks this thread and runs posted checks until looper.quit() is called.
                Looper.loop();
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                try {
                    looperReady.await();
                    // A delay of 0 runs the first check as soon as the looper picks it up.
                    checkIllegalApp(activity, 0, illegalInstallApp, illegalRunningApp);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void stopIllegalAppWatcher() {
        isIllegalAppWatcherRunning = false;
        if (looper != null) {
            LogUtil.d(TAG, "quit looper");
            // Quitting discards checks still queued, so a pending 10-second check never runs.
            looper.quit();
        }
    }


    /**
     * All checks run on the looper thread. The installed list is tested first, and the running
     * list only when nothing is installed. A match does not reschedule, so each chain raises at
     * most one alert. An exception reaching the catch below also ends the chain, since that path
     * does not reschedule.
     */
    private static void checkIllegalApp(final Activity activity, int delayTime,
                                        final String[] illegalInstallApp, final String[] illegalRunningApp) {
        if (loopHandler != null) {
            loopHandler.postDelayed(new Runnable() {
                public void run() {
                    LogUtil.d(TAG, "check illegal app once");
                    try {
                        if (isInstalledIllegalApp(illegalInstallApp)) {
                            LogUtil.d(TAG, "find install illegal app");
                            alertToExit(activity, EXIT_TYPE_INSTALL);
                        } else if (isRunningIllegalApp(illegalRunningApp)) {
                            alertToExit(activity, EXIT_TYPE_RUNNING);
                        } else {
                            if (isIllegalAppWatcherRunning) {
                                // 10000 ms, so a device with no matches is rechecked every 10
                                // seconds.
                                checkIllegalApp(activity, 10000, illegalInstallApp, illegalRunningApp);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "checkIllegalApp error!", e);
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Returns true at the first package DeviceInfo.isInstalled reports, even if its label cannot
     * be read. A null array returns false.
     */
    private static boolean isInstalledIllegalApp(String[] illegalInstallApp) {
        try {
            if (illegalInstallApp != null) {
                for (String packageName : illegalInstallApp) {
                    // installed.
                    if (DeviceInfo.isInstalled(packageName)) {
                        // get name.
                        PackageManager mPm = MobileSDK.getContext().getPackageManager();
                        try {
                            ApplicationInfo ai = mPm.getApplicationInfo(packageName, 0);
                            if (ai != null) {
                                // getApplicationLabel returns a CharSequence, so it is cast to
                                // String for the dialog text.
                                illegalAppName = (String) mPm.getApplicationLabel(ai);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Gathers process names from running app processes and running services, then tests each
     * listed name for exact equality. A process named "pkg:remote" does not match "pkg". Any
     * exception is logged and counts as no match.
     */
    private static boolean isRunningIllegalApp(String[] illegalRunningApp) {
        try {
            List<String> packageList = new ArrayList<String>();
            ActivityManager am = (ActivityManager) MobileSDK.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            if (procList != null) {
                for (int i = 0; i < procList.size(); i++) {
                    String pkg = procList.get(i).processName;
                    packageList.add(pkg);
                }
            }
            LogUtil.d(TAG, "running process is :" + packageList);

            // Asks for at most 100 running services.
            List<RunningServiceInfo> serviceList = am.getRunningServices(100);
            if (serviceList != null) {
                for (int i = 0; i < serviceList.size(); i++) {
                    String pkg = serviceList.get(i).process;
                    packageList.add(pkg);
                }
            }
            LogUtil.d(TAG, "running package list is: " + packageList);

            if (illegalRunningApp != null) {
                for (String packageName : illegalRunningApp) {
                    // List.contains uses String.equals; duplicate names from processes and
                    // services do not change the result.
                    if (packageList.contains(packageName)) {
                        LogUtil.d(TAG, "app is running: " + packageName);
                        // get name.
                        PackageManager mPm = MobileSDK.getContext().getPackageManager();
                        try {
                            ApplicationInfo ai = mPm.getApplicationInfo(packageName, 0);
                            if (ai != null) {
                                illegalAppName = (String) mPm.getApplicationLabel(ai);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Selects which message key alertToExit shows.
     */
    private static final int EXIT_TYPE_INSTALL = 0;
    private static final int EXIT_TYPE_RUNNING = 1;

    /**
     * Called from the looper thread, so the flag is cleared there at once and the dialog is built
     * via runOnUiThread.
     */
    private static void alertToExit(final Activity activity, final int exitType) {

        isIllegalAppWatcherRunning = false;   // stop watch.
        activity.runOnUiThread( new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (exitType == EXIT_TYPE_INSTALL) {
                    builder.setMessage(CommonUtil.getString("illegal_watcher", "install_illegal_app") + "\n"+ illegalAppName);
                } else if (exitType == EXIT_TYPE_RUNNING) {
                    builder.setMessage(CommonUtil.getString("illegal_watcher", "running_illegal_app") + "\n"+ illegalAppName);
                }
                builder.setCancelable(false);   // must click confirm to exit.
                builder.setPositiveButton(CommonUtil.getString("illegal_watcher", "confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Finishes the activity, then kills this process's own pid and exits, so
                        // nothing of the game keeps running.
                        activity.finish();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                });
                builder.show();
            }
        } );
    }
}
