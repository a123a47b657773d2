/*
 * Schedules local notifications with AlarmManager; each alarm broadcasts to
 * TimerNotificationReceiver, which calls show. setNotification stores the title and content
 * through ShareUtil, and they are copied into each alarm's intent when it is scheduled, so they
 * must be set first. A stored counter gives each new alarm the next request code, which the
 * receiver also uses as the notification id. cancelAllNotifications cancels codes from the counter
 * down to 1 and then resets the counter.
 */
package com.snail.mobilesdk.push.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.ShareUtil;
import com.snail.mobilesdk.upgrade.downloadManager.RealSystemFacade;

import java.util.Calendar;

/**
 * 本地定时通知：AlarmManager 到时广播给 TimerNotificationReceiver，由它显示通知。
 */
public class TimerNotification {
    private static final String TAG = "TimerNotification";

    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";

    private static final String KEY_TITLE = "timer_notification_title";
    private static final String KEY_CONTENT = "timer_notification_content";
    // 已设置的闹钟个数，请求码为 1..个数
    private static final String KEY_COUNT = "timer_notification_count";

    private static TimerNotification instance;

    private TimerNotification() {
    }

    public static synchronized TimerNotification getInstance() {
        if (instance == null) {
            instance = new TimerNotification();
        }
        return instance;
    }

    /**
     * 之后设置的通知使用的标题和内容
     */
    public void setNotification(String title, String content) {
        ShareUtil.save(KEY_TITLE, title);
        ShareUtil.save(KEY_CONTENT, content);
    }

    public void notifyAt(int hour, int minute) {
        // An interval of 0 means a one-shot alarm; a dayOfWeek of 0 means the next occurrence on
        // any day.
        schedule(nextTime(0, hour, minute), 0);
    }

    public void notifyEverydayAt(int hour, int minute) {
        schedule(nextTime(0, hour, minute), AlarmManager.INTERVAL_DAY);
    }

    /**
     * @param dayOfWeek 同 Calendar.DAY_OF_WEEK，1 为星期日
     */
    public void notifyWeeklyAt(int dayOfWeek, int hour, int minute) {
        schedule(nextTime(dayOfWeek, hour, minute), AlarmManager.INTERVAL_DAY * 7);
    }

    public void notifyAfterMinutes(int minutes) {
        // The product becomes long at the 1000L step; for example, 30 minutes gives now plus
        // 1,800,000 ms.
        schedule(System.currentTimeMillis() + minutes * 60 * 1000L, 0);
    }

    public void cancelAllNotifications() {
        AlarmManager alarmManager = getAlarmManager();
        for (int code = ShareUtil.read(KEY_COUNT, 0); code > 0; code--) {
            // PendingIntent matching ignores extras, so the rebuilt intents match the scheduled
            // alarms even if the title or content has changed since.
            alarmManager.cancel(getAlarm(code));
        }
        ShareUtil.save(KEY_COUNT, 0);
        RealSystemFacade.getInstance().cancelAllNotifications();
    }

    /**
     * 显示一条通知，点击打开游戏
     */
    public static void show(Context context, String tag, int id, String title, String content) {
        // Null when the package has no launcher activity; the notification then has no click
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int icon = context.getApplicationInfo().icon;
        Notification.Builder builder = RealSystemFacade.newNotification(context)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
                .setContentText(content)
                .setAutoCancel(true);
        if (launch != null) {
            // The notification id is also the request code, so each notification keeps its own
            // pending intent.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        RealSystemFacade.getNotificationManager().notify(tag, id, builder.build());
    }

    private void schedule(long triggerAtMillis, long intervalMillis) {
        // For example, with 2 alarms already set, this one gets request code 3.
        int code = ShareUtil.read(KEY_COUNT, 0) + 1;
        ShareUtil.save(KEY_COUNT, code);
        if (intervalMillis > 0) {
            getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, getAlarm(code));
        } else {
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getAlarm(code));
        }
        LogUtil.d(TAG, "notification " + code + " at " + triggerAtMillis + " every " + intervalMillis + " ms");
    }

    private static PendingIntent getAlarm(int code) {
        Context context = MobileSDK.getContext();
        Intent intent = new Intent(context, TimerNotificationReceiver.class)
                .putExtra(EXTRA_ID, code)
                .putExtra(EXTRA_TITLE, ShareUtil.read(KEY_TITLE, ""))
                .putExtra(EXTRA_CONTENT, ShareUtil.read(KEY_CONTENT, ""));
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same code.
        return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) MobileSDK.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    // 下一次到达 星期 dayOfWeek（0 为每天）hour:minute 的时间
    private static long nextTime(int dayOfWeek, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (dayOfWeek > 0) {
            // Setting DAY_OF_WEEK moves within the current week and can land in the past, for
            // example Monday asked for on a Wednesday; the check below then adds a week.
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        // A time equal to now counts as passed; for example, 08:00 asked for at 09:00 with
        // dayOfWeek 0 becomes 08:00 tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(dayOfWeek > 0 ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
}
