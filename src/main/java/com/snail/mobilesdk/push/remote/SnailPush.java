/*
 * Saves the three push settings to shared preferences under the keys SnailPushService reads on
 * every poll, and starts or stops that service.
 */
package com.snail.mobilesdk.push.remote;

import android.content.Context;
import android.content.Intent;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.util.ShareUtil;

/**
 * 远程推送：保存推送配置并启动 SnailPushService 轮询推送地址。
 * 推送服务器的协议不在代码中，轮询的请求与返回为假定（见 SnailPushService）。
 */
public class SnailPush {

    static final String KEY_APP_ID = "push_app_id";
    static final String KEY_URL = "push_url";
    static final String KEY_PLAID = "push_plaid";

    /**
     * The settings are saved before the service starts, so the first poll, posted from
     * onStartCommand, already sees them.
     */
    public static void startPushService(String appID, String pushUrl, String pushPlaid) {
        ShareUtil.save(KEY_APP_ID, appID);
        ShareUtil.save(KEY_URL, pushUrl);
        ShareUtil.save(KEY_PLAID, pushPlaid);
        Context context = MobileSDK.getContext();
        context.startService(new Intent(context, SnailPushService.class));
    }

    /**
     * The service is stopped first, so its onDestroy removes the pending poll before the settings
     * it reads are cleared.
     */
    public static void stopPushService() {
        Context context = MobileSDK.getContext();
        context.stopService(new Intent(context, SnailPushService.class));
        ShareUtil.clear(KEY_APP_ID);
        ShareUtil.clear(KEY_URL);
        ShareUtil.clear(KEY_PLAID);
    }
}
