/*
 * Runs a Google Play in-app billing purchase for the product named in DataCache's import params.
 * onCreate starts IabHelper setup, and an inventory query then decides whether to resend a
 * purchase that is already owned or to launch a new purchase flow. A purchase goes through a
 * server save, an IabHelper consume and a server consume call, and only then does the billing
 * callback report code 1; a failed purchase flow reports code 0. Each server call retries up to
 * MAX_RETRY times and then falls back to a dialog that lets the user retry that step or mail
 * support. The purchase and step type are kept in fields so the dialog can be shown again when the
 * mail screen returns.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.google.util.IabResult;
import com.cyrorel.google.util.Inventory;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.payment.GooglePlayConsumeSession;
import com.cyrorel.session.payment.GooglePlaySaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.LogInfo;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Google Play 支付:
 * 有未消费的订单时先同步到服务器(save), 否则发起支付请求;
 * 同步或消费失败时, 允许用户重试或发邮件给客服
 */
public class GooglePlayPage extends AbstractEmptyDialogPage {
    private static final String TAG = "@CyroRel." + GooglePlayPage.class.getSimpleName();
    private IabHelper mHelper;
    /**
     * Request code handed to launchPurchaseFlow, which IabHelper matches again inside
     * handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Attempts per server call before the dialog appears, e.g. save(p, 3) fails, then save(p, 2),
     * then save(p, 1), then alertMailDialog.
     */
    private static final int MAX_RETRY = 3;
    private HttpApp httpApp;
    /**
     * Last purchase given to alertMailDialog, read back in onActivityResult to rebuild the dialog.
     */
    private Purchase purchase;
    /**
     * Step that failed for that purchase: 1 is the save call, 2 is the consume call.
     */
    private int type;
    /**
     * Request code of the mail activity started from the dialog's support button.
     */
    private static final int REQUEST_CODE = 888;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // httpApp must exist before payment(), because save and consume use it from the billing
        // callbacks that follow.
        httpApp = new HttpApp(getContext());
        payment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            // Releases the billing helper; the field is then cleared so the dropped helper is not
            // used again.
            mHelper.dispose();
        }
        mHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            // 发邮件界面返回
            if (requestCode == REQUEST_CODE) {
                // Returning from mail with RESULT_OK closes the page; any other result shows the
                // dialog again for the same purchase and step, so the user still has to choose.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                } else {
                    alertMailDialog(purchase, type);
                }
            }
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Builds a new IabHelper from the public key resource and starts asynchronous setup; the rest
     * of the flow continues from MyOnIabSetupFinishedListener.
     */
    public void payment() {
        String publicKey = ResUtil.getString("google_public_key");
        LogInfo.d(TAG, "google_public_key#");
        // The game id is only logged, so a failing lookup is swallowed and does not stop payment.
        try{
            Log.d(TAG, "google_game_id#" + ResUtil.getString("google_game_id"));
        }catch (Exception e){

        }
        Log.d(TAG, "google_public_key#" + publicKey);
        mHelper = new IabHelper(getContext(), publicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new MyOnIabSetupFinishedListener());
    }

    /**
     * On setup failure it closes the page, with a toast only for response 3; on success it queries
     * owned items without asking for SKU details.
     */
    private class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
        @Override
        public void onIabSetupFinished(IabResult result) {
            LogInfo.d(TAG, "SetupFinished#" + result);

            if (result.isFailure()) {
                // 3: 没有Google账号
                if(result.getResponse() == 3) {
                    Toast.makeText(getContext(), Res.getString("payment_no_google_account"), Toast.LENGTH_SHORT).show();
                }
                getActivity().finish();
            }
            else {
                // 查询未消费的支付订单
                mHelper.queryInventoryAsync(false,new MyQueryInventoryFinishedListener());
            }
        }
    }

    /**
     * Routes an owned, unconsumed purchase for the configured product straight to save; otherwise
     * it starts a new purchase.
     */
    private class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogInfo.d(TAG, "QueryFinished#" + result);
            // Is it a failure?
            if (result.isFailure()) {
                Toast.makeText(getContext(),Res.getString("error"), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            else {
                Purchase purchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
                if (purchase != null) { // 有未消费的订单
                    LogInfo.d(TAG,"Purchase#" + purchase);
                    // Resuming at save avoids a second purchase of a product that was already paid
                    // for but not confirmed.
                    save(purchase, MAX_RETRY);

                } else { // 发起支付请求
                    // The order id is passed as the last argument, and the support mail later
                    // reads it back through getDeveloperPayload.
                    mHelper.launchPurchaseFlow(getActivity(),
                            DataCache.getInstance().importParams.productId,
                            RC_REQUEST, new MyOnIabPurchaseFinishedListener(),
                            DataCache.getInstance().importParams.order);
                }
            }
        }
    }

    /**
     * Any purchase failure reports code 0 with the order to the billing callback and closes the
     * page; success continues at save.
     */
    private class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogInfo.d(TAG, "PurchaseFinished#" + result);

            if (result.isFailure()) {
                // 当失败类型为-1005时不提示
                if (result.getResponse() != -1005) {
                    Toast.makeText(getContext(), Res.getString("error"), Toast.LENGTH_SHORT).show();
                }
                DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.payment", new String[]{DataCache.getInstance().importParams.order});
                getActivity().finish();
            }
            else {
                LogInfo.d(TAG,"Purchase#:"+purchase);
                save(purchase, MAX_RETRY);
            }
        }
    }

    /**
     * Sends the purchase to the server. Codes 1 and 7003 lead to a Google consume, any other code
     * shows the server message and closes, and HTTP errors either retry with times - 1 or open the
     * dialog as step 1.
     */
    private void save(Purchase purchase,int times) {
        LogInfo.d(TAG, "save:" + times);
        GooglePlaySaveSession googlePlaySaveSession = new GooglePlaySaveSession(purchase);
        // The listener on the shared httpApp is replaced for every request, so it has to be set
        // before request() is called.
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    LogInfo.d(TAG, "save:" + response.getCode() + ";" + response.getMessage());
                    // 1 或 7003 时继续消费
                    if (response.getCode() == 1 || response.getCode() == 7003) {
                        // consume
                        mHelper.consumeAsync(
                                purchase,
                                new MyOnConsumeFinishedListener());
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    // A cancelled request skips the remaining retries and goes straight to the
                    // dialog.
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        alertMailDialog(purchase, 1);
                    }
                    else if (times > 1) { // still try
                        save(purchase, times-1);
                    }
                    else { // 客户端直接弹框 发邮件给客服
                        alertMailDialog(purchase, 1);
                    }
                }
            }
        });
        httpApp.request(googlePlaySaveSession);
    }

    /**
     * A failed Google consume closes the page without telling the server; a successful one starts
     * the server consume with full retries.
     */
    private class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogInfo.d(TAG, "Consumption finished. Purchase: " + purchase + ",result: " + result);
            if (result.isFailure()) {
                Toast.makeText(getContext(), Res.getString("error"), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                consume(purchase, MAX_RETRY);
            }
        }
    }

    /**
     * Confirms consumption on the server. Only code 1 counts as success: it shows a toast, closes
     * the page and reports code 1 with the order. HTTP errors retry or open the dialog as step 2.
     */
    private void consume(Purchase purchase,int times) {
        LogInfo.d(TAG, "consume:" + times);
        GooglePlayConsumeSession googlePlayConsumeSession = new GooglePlayConsumeSession(purchase);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    LogInfo.d(TAG, "consume:" + response.getCode() + ";" + response.getMessage());
                    if (response.getCode() == 1) {
                        Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
                        // finish() only requests closing the page, so the callback below still
                        // runs.
                        getActivity().finish();
                        // 回调通知支付成功
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
                    }
                    else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
                else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        alertMailDialog(purchase, 2);
                    }
                    else if (times > 1) { // still try
                        consume(purchase, times-1);
                    }
                    else { // 客户端直接弹框 发邮件给客服
                        alertMailDialog(purchase, 2);
                    }
                }
            }
        });
        httpApp.request(googlePlayConsumeSession);
    }

    /**
     * Stores purchase and type, then shows a dialog: the positive button reruns the failed step
     * with a full MAX_RETRY count, and the negative button opens a support mail.
     */
    private void alertMailDialog(final Purchase purchase,final int type) {
        this.purchase = purchase;
        this.type = type;
        MyAlertDialog dialog = new MyAlertDialog(getContext());
        // Not cancelable, so the user has to choose retry or mail; back cannot leave the page open
        // with no flow running.
        dialog.setCancelable(false);
        dialog.setMessage(Res.getString("payment_alert_message"));
        dialog.setPositiveButton(Res.getString("payment_alert_try"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type == 1) {
                    save(purchase, MAX_RETRY);
                }
                else if(type == 2) {
                    consume(purchase, MAX_RETRY);
                }
            }
        });
        dialog.setNegativeButton(Res.getString("payment_alert_service"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mail body lists the Google order id, the developer payload, the current
                // account's aid, the server id and the purchase time, each label taken from
                // resources.
                StringBuilder builder = new StringBuilder();
                builder.append(Res.getString("payment_alert_service_text_google")); // google
                builder.append(purchase.getOrderId() + "\n");
                builder.append(Res.getString("payment_alert_service_text_snail"));
                builder.append(purchase.getDeveloperPayload() + "\n");
                builder.append(Res.getString("payment_alert_service_text_account")); // aid
                builder.append(AccountManager.getCurrentAccount().getAid() + "\n");
                builder.append(Res.getString("payment_alert_service_text_server")); // serverId
                builder.append(DataCache.getInstance().serverId + "\n");
                builder.append(Res.getString("payment_alert_service_text_time")); // time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // getPurchaseTime is in epoch milliseconds and is formatted in the device's
                // default time zone, e.g. 2024-01-05 09:30.
                String time = sdf.format(new Date(purchase.getPurchaseTime()));
                builder.append(time + "\n");
                String title = Res.getString("payment_alert_service_title");
                builder.append(Res.getString("payment_alert_service_text"));
                try {
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.putExtra(Intent.EXTRA_EMAIL, new String[]{Res.getString("config_service")});
                    it.putExtra(Intent.EXTRA_SUBJECT, title);
                    it.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    it.setType("text/plain");
                    // Started with REQUEST_CODE so that onActivityResult can tell the mail result
                    // apart from the billing result.
                    getActivity().startActivityForResult(it,REQUEST_CODE);
                    LogInfo.d(TAG, "alertGooglePlay:Mail:" + builder.toString());
                } catch (Exception e) {
                    // When starting the mail activity throws, for example if no app handles
                    // ACTION_SEND, only a toast is shown and the page stays open.
                    Toast.makeText(getContext(), Res.getString("service_text_email_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
}
