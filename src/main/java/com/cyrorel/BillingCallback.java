/*
 * Routes results to handlers by action name, with each handler registered under one of the ACTION_
 * string keys. A caller registers handlers with addAction, and later any thread calls onCallback
 * with a result code, an action and parameters. The matching handler then runs on the main thread.
 * Actions with no handler are dropped silently, and an exception thrown by a handler is logged
 * instead of reaching the caller.
 */
package com.cyrorel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BillingCallback {

    private static final String TAG = "@CyroRel." + BillingCallback.class.getSimpleName();
    /**
     * Holds one handler per action key, so a second addAction for the same action replaces the
     * first. The plain HashMap has no synchronization.
     */
    private Map<String, BillingCallbackResult> map = new HashMap<String, BillingCallbackResult>();
    public static final String ACTION_START = "action.start";
    public static final String ACTION_ACTIVE = "action.active";
    public static final String ACTION_LOGIN = "action.login";
    public static final String ACTION_LOGOUT = "action.logout";
    public static final String ACTION_CREATE_ORDER = "action.create.order";
    public static final String ACTION_PAYMENT = "action.payment";
    public static final String ACTION_BIND_ACCOUNT = "action.bind.account";
    public static final String ACTION_BIND_EMAIL = "action.bind.email";
    public static final String ACTION_BIND_MOBILE = "action.bind.mobile";
    public static final String ACTION_MODIFY_PWD = "action.modify.pwd";
    public static final String ACTION_UNLINK = "action.unlink";
    public static final String ACTION_SELECT_PAYMENT_STATE = "action.select.payment";
    public static final String ACTION_BIND_EPS = "action.bind.eps";

    public void addAction(String action, BillingCallbackResult callbackResult) {
        map.put(action, callbackResult);
    }

    public Set<String> getActions() {
        // Returns the map's live key view, so later registrations appear in it.
        return map.keySet();
    }

    public void onCallback(final int result, final String action, final String[] params) {
        // The check runs on the calling thread, while the handler itself is looked up again on the
        // main thread when the posted task runs.
        if (map.containsKey(action)) {
            // Deliver the result on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Because the handler is fetched at run time, a handler registered between
                        // the post and the run is the one that is called.
                        map.get(action).onResult(result, action, params);
                    } catch (Exception e) {
                        // A failure inside a handler is logged with an empty message and does not
                        // propagate or stop the main looper.
                        Log.e(TAG, "", e);
                    }
                }
            });
        }
    }
}
