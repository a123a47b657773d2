/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer's SDK, served only as an AAR, and renamed in its later versions).
 * In place of sending to AppsFlyer it logs and records each call it is given, as one line of text.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<String> calls = new CopyOnWriteArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private void record(String call) {
        Log.d("AppsFlyerLib", call);
        calls.add(call);
    }

    public void setImeiData(String imei) {
        record("setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        record("setAndroidIdData " + androidId);
    }

    /**
     * The Application is ignored and nothing is sent, unlike AppsFlyer's SDK, which starts
     * tracking the app's launches from this call.
     */
    public void startTracking(Application application, String devKey) {
        record("startTracking " + devKey);
    }

    public void setCurrencyCode(String currencyCode) {
        record("setCurrencyCode " + currencyCode);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }

    /** The calls recorded so far, in order (read by tests). */
    public List<String> getCalls() {
        return calls;
    }
}
