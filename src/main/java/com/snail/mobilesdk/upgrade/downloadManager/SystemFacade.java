/*
 * Notification posting and cancelling keyed by a long id, implemented by RealSystemFacade.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.app.Notification;

public interface SystemFacade {

    void postNotification(long id, Notification notification);

    void cancelNotification(long id);

    void cancelAllNotifications();
}
