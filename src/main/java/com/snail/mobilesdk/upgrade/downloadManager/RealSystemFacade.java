/*
 * Wraps the system NotificationManager, taken from the SDK context, behind SystemFacade, and makes
 * notification builders tied to CHANNEL_ID where channels exist.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.snail.mobilesdk.core.MobileSDK;

/**
 * 通知栏，SDK 的通知都在同一个通知渠道上
 */
public class RealSystemFacade implements SystemFacade {

    private static final String CHANNEL_ID = "mobilesdk";

    private static final RealSystemFacade instance = new RealSystemFacade();

    public static SystemFacade getInstance() {
        return instance;
    }

    public static Notification.Builder newNotification(Context context) {
        // Before Android 8.0 there are no channels, so the builder takes no channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        // The channel is created on every call; creating an existing id again does not duplicate
        // it, and it is named with the app's label.
        getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) MobileSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void postNotification(long id, Notification notification) {
        // The long id is narrowed to int, keeping its low 32 bits; download id 1 posts
        // notification 1.
        getNotificationManager().notify((int) id, notification);
    }

    @Override
    public void cancelNotification(long id) {
        getNotificationManager().cancel((int) id);
    }

    @Override
    public void cancelAllNotifications() {
        // Cancels every notification this app has posted, not only those posted here.
        getNotificationManager().cancelAll();
    }
}
