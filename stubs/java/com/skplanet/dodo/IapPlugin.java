// Stand-in for OneStore IAP's com.skplanet.dodo.IapPlugin, which hands requests to the OneStore app: a billing
// stand-in that answers "unpaid". Each request gets its request id back in a Bundle ("req.id") and is answered through
// the callback's onError. Only a test's own call to setTestPurchase(txid, receipt) makes the payment requests answer a
// purchase (result code "0000" with that txid and receipt) and the command requests (item_use) succeed.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class IapPlugin {

    private static String testTxid;
    private static String testReceipt;

    private final String mode;
    private boolean exited;

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    /** Test setter: the txid and receipt of the purchase the next payment requests make; null: unpaid. */
    public static void setTestPurchase(String txid, String receipt) {
        testTxid = txid;
        testReceipt = receipt;
    }

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public void exit() {
        exited = true;
    }

    public Bundle sendPaymentRequest(String params, RequestCallback callback) {
        return answer("purchase", callback);
    }

    public Bundle sendCommandRequest(String json, RequestCallback callback) {
        return answer("item_use", callback);
    }

    private Bundle answer(String method, RequestCallback callback) {
        String reqId = UUID.randomUUID().toString();
        if (exited || testTxid == null) {
            callback.onError(reqId, "9100", "OneStore not available (" + mode + ")");
        } else {
            try {
                JSONObject result = new JSONObject().put("code", "0000").put("message", "success");
                if (method.equals("purchase")) {
                    result.put("txid", testTxid).put("receipt", testReceipt);
                }
                callback.onResponse(new IapResponse(new JSONObject().put("identifier", reqId).put("method", method)
                        .put("result", result).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle req = new Bundle();
        req.putString("req.id", reqId);
        return req;
    }
}
