/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK, served only as AARs). In place of sending
 * app events to Facebook it logs and records each one: its parameters, with the event name under "_eventName" and a
 * purchase's amount under "_valueToSum", as the SDK names them.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    private static final List<Bundle> loggedEvents = new CopyOnWriteArrayList<Bundle>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        record("fb_mobile_activate_app", new Bundle());
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, new Bundle(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle event = new Bundle();
        event.putDouble("_valueToSum", purchaseAmount.doubleValue());
        event.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", event);
    }

    private static void record(String eventName, Bundle event) {
        event.putString("_eventName", eventName);
        Log.d("AppEventsLogger", "logEvent " + event);
        loggedEvents.add(event);
    }

    /** The events recorded so far, in order (read by tests). */
    public static List<Bundle> getLoggedEvents() {
        return loggedEvents;
    }
}
