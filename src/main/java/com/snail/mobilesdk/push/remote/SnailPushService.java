/*
 * Runs a repeating poll on the main looper for as long as the service lives. onStartCommand posts
 * the poll Runnable, which calls poll() and then reposts itself after POLL_INTERVAL, and onDestroy
 * removes it. Each poll builds its request from the saved settings plus the device id, and every
 * object in the returned array becomes its own notification.
 */
package com.snail.mobilesdk.push.remote;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.ShareUtil;
import com.snail.mobilesdk.push.local.TimerNotification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送轮询服务。协议为假定：每 5 分钟 GET 推送地址?appId=..&deviceId=..&plaid=..，
 * 服务器返回新消息的 JSON 数组 [{"title":"..","content":".."}]，每条显示为一个通知。
 */
public class SnailPushService extends Service {
    private static final String TAG = "SnailPushService";

    /**
     * 5 × 60 × 1000 = 300,000 ms between the end of one poll() call and the start of the next.
     */
    static final long POLL_INTERVAL = 5 * 60 * 1000L;

    /**
     * Static, so ids keep rising across service restarts in one process, and earlier messages are
     * not replaced; the pre-increment makes the first id 1.
     */
    private static int notificationId = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            poll();
            // The next run is scheduled as soon as poll() returns, whatever the request's outcome,
            // so a failure only logs and waits for the next interval.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps a single chain when startService is called again; otherwise each
        // call would add another loop.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY has the system recreate the service after it is killed, which restarts
        // polling; the intent is never read, so a null one is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    private void poll() {
        String address = Uri.parse(ShareUtil.read(SnailPush.KEY_URL, "")).buildUpon()
                .appendQueryParameter("appId", ShareUtil.read(SnailPush.KEY_APP_ID, ""))
                .appendQueryParameter("deviceId", CommonUtil.getDeviceID())
                .appendQueryParameter("plaid", ShareUtil.read(SnailPush.KEY_PLAID, ""))
                .build().toString();
        HttpUtil.get(address, new HttpUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A reply that is not an array, or an element that is not an object, is only
                    // logged; elements before a bad one were already shown.
                    JSONArray messages = new JSONArray(result);
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        TimerNotification.show(SnailPushService.this, "push", ++notificationId,
                                message.optString("title"), message.optString("content"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(String message, Throwable error) {
                LogUtil.w(TAG, "poll failed: " + message);
            }
        });
    }
}
