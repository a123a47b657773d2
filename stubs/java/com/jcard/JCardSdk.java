// Stand-in for the JCard payment SDK's com.jcard.JCardSdk (a billing stand-in; the billing SDK never reaches it):
// it answers "unpaid": a payment fails before initSdk and is cancelled after it.
package com.jcard;

import android.app.Activity;

import com.jcard.listener.JCardListener;

public class JCardSdk {

    private static String serviceCode;

    public static void initSdk(Activity activity, String code, String key, boolean isTest) {
        serviceCode = code;
    }

    public static void pay(Activity activity, String orderId, String userId, String memo, String dPage, String returnUrl,
            String product, JCardListener listener) {
        if (serviceCode == null) {
            listener.onError("JCard SDK is not initialised");
        } else {
            listener.onCancel();
        }
    }
}
