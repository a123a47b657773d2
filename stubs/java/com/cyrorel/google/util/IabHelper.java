// Stand-in for IabHelper of Google's in-app billing v3 sample helper (kept by the billing SDK under its own package),
// which talks to Google Play's billing service: a billing stand-in that answers "unpaid". Setup succeeds and the user
// owns nothing; the purchase flow answers "user cancelled" (-1005). Only a test's own call to setTestPurchase(..) makes
// the next purchase flows buy: the purchase (for the SKU and payload asked) is owned until consumeAsync consumes it.
package com.cyrorel.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static String testOrderId;
    private static String testToken;
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private Context context;
    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Test setter: the Google order id and token of the purchases the next flows make; null: none, and nothing owned. */
    public static void setTestPurchase(String orderId, String token) {
        testOrderId = orderId;
        testToken = token;
        if (orderId == null) {
            owned.clear();
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        if (testOrderId == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return;
        }
        try {
            JSONObject data = new JSONObject().put("orderId", testOrderId).put("packageName", context.getPackageName())
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", testToken);
            Purchase purchase = new Purchase("inapp", data.toString(), "");
            owned.put(sku, purchase);
            if (debugLog) {
                Log.d(TAG, "Purchase successful: " + purchase);
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    /** The purchase flow here answers without an Activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        context = null;
    }
}
