/*
 * Shows the alarm's notification under the tag "timer", using the id, title and content extras
 * that TimerNotification put in the intent; a missing id falls back to 0.
 */
package com.snail.mobilesdk.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TimerNotification 设置的闹钟到时，显示通知
 */
public class TimerNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TimerNotification.show(context, "timer", intent.getIntExtra(TimerNotification.EXTRA_ID, 0),
                intent.getStringExtra(TimerNotification.EXTRA_TITLE), intent.getStringExtra(TimerNotification.EXTRA_CONTENT));
    }
}
