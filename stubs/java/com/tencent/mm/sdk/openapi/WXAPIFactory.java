/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of WeChat's old SDK (libammsdk, not published as a plain jar).
 * Its IWXAPI finds WeChat as the installed package com.tencent.mm, and hands each request on to it as an Intent
 * whose extras hold the request, as the SDK does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                Log.d(TAG, "registerApp " + id);
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Bundle extras = new Bundle();
                extras.putString("appId", registeredAppId);
                extras.putString("transaction", req.transaction);
                extras.putInt("scene", req.scene);
                req.message.serialize(extras);
                Log.d(TAG, "sendReq " + extras);
                context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras));
                return true;
            }
        };
    }
}
