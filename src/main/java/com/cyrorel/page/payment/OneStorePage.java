/*
 * Runs a OneStore in-app purchase through IapPlugin, using the development environment when
 * DataCache is in sandbox mode. The steps run in a fixed order: a payment request, a server save,
 * an item-use command to the plugin, a server consume, and then the billing callback with code 1.
 * Plugin callbacks store the transaction id and receipt in txid and signdata and post messages to
 * mUiHandler, which runs save, consume or toast-and-close on the main thread. Server calls share
 * one HttpApp and retry up to MAX_RETRY times on errors other than cancel. A final failure closes
 * the page without calling the billing callback.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.onestore.helper.CommandBuilder;
import com.cyrorel.onestore.helper.JsonConverter;
import com.cyrorel.onestore.helper.ParamsBuilder;
import com.cyrorel.onestore.helper.Response;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.payment.OneStoreConsumeSession;
import com.cyrorel.session.payment.OneStoreSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

public class OneStorePage extends AbstractEmptyDialogPage {
    private static final String TAG = "@CyroRel." + OneStorePage.class.getSimpleName();
    private IapPlugin mPlugin;
    // 在主线程处理Plugin的回调
    private Handler mUiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Message routing: WHAT_TOAST shows msg.obj as text and closes the page, while
            // WHAT_SAVE and WHAT_CONSUME start their server call with full retries and ignore
            // msg.obj.
            if(msg.what == WHAT_TOAST){ // 提示并关闭
                Toast.makeText(getContext(),(String)msg.obj,Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            else if(msg.what == WHAT_SAVE) {
                save(MAX_RETRY);
            }
            else if(msg.what == WHAT_CONSUME) {
                consume(MAX_RETRY);
            }
        }
    };
    /**
     * Message codes used with mUiHandler; they are compile-time constants, so using them in the
     * handler above is valid.
     */
    private static final int WHAT_TOAST = 1;
    private static final int WHAT_SAVE = 100;
    private static final int WHAT_CONSUME = 101;
    /**
     * Read from resources once in onCreate and reused for the payment request, bpinfo, save, the
     * item-use command and consume.
     */
    private String appId;

    private static final int MAX_RETRY = 3;
    private HttpApp httpApp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. appId
        appId = ResUtil.getString("one_store_app_id");
        Log.d(TAG,"appId="+appId);
        // 2. init
        String env = "release";
        if(DataCache.getInstance().isSandbox){
            env = "development";
        }
        mPlugin = IapPlugin.getPlugin(getContext(), env);

        // 3. http
        httpApp = new HttpApp(getContext());

        // 4. 发起Payment flow
        if (!requestPayment()) {
            // The plugin refused the request, so the toast path shows the text and closes the
            // page.
            mUiHandler.obtainMessage(WHAT_TOAST, "Failed to request to purchase a item").sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the plugin created in onCreate.
        mPlugin.exit();
    }

    // 1. 构建request参数
    private String makeRequest(){
        // Builds the payment request; product_name is sent as an empty string when missing, so the
        // key is always present.
        ParamsBuilder pb = new ParamsBuilder();
        pb.put("appid", appId);
        pb.put("tid", DataCache.getInstance().importParams.order);
        pb.put("product_id", DataCache.getInstance().importParams.productId);
        String productName = DataCache.getInstance().importParams.productName;
        if (!TextUtils.isEmpty(productName)) {
            pb.put("product_name", productName);
        }
        else {
            pb.put("product_name", "");
        }
        // Hashes appId followed by the order; substring(10, 26) keeps the 16 characters at indexes
        // 10 to 25 and throws if the hash string is shorter than 26.
        String bpInfo = BillingEncode.MD5(appId + DataCache.getInstance().importParams.order).substring(10, 26);
        pb.put("bpinfo", bpInfo);
        return pb.build();
    }

    // 2. requestPayment
    // OneStore返回的交易号和收据
    private String txid,signdata;
    /**
     * Returns only whether the plugin accepted the request, meaning a Bundle with a non-empty
     * req.id; the purchase outcome arrives later in the callback.
     */
    private boolean requestPayment() {
        String parameter = makeRequest();
        Bundle req = mPlugin.sendPaymentRequest(parameter,new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse data) {
                if (data == null || data.getContentLength() <= 0) {
                    mUiHandler.obtainMessage(WHAT_TOAST,"onResponse() response data is null").sendToTarget();
                    return;
                }
                Response response = new JsonConverter().fromJson(data.getContentToString());
                if(response == null){
                    mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() invalid response data").sendToTarget();
                } else {
                    // Only result code "0000" counts as a completed purchase; any other code goes
                    // to the toast path.
                    if(!response.result.code.equals("0000")) {
                        mUiHandler.obtainMessage(WHAT_TOAST, "Failed to request to purchase a item").sendToTarget();
                    } else {
                        // Stored before WHAT_SAVE is posted, because save and consume read txid
                        // and signdata from these fields rather than from the message.
                        txid = response.result.txid;
                        signdata = response.result.receipt;
                        mUiHandler.obtainMessage(WHAT_SAVE, response).sendToTarget();
                    }

                }
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
                mUiHandler.obtainMessage(WHAT_TOAST,"onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg ).sendToTarget();
            }
        });
        if (req == null) {
            return false;
        } else {
            String mRequestId = req.getString("req.id");
            if (mRequestId == null || mRequestId.length() == 0)
                return false;
            return true;
        }
    }
    // 3. save
    private void save(final int times) {
        // On code 1 it sends an item-use command for the product, and any other code shows the
        // server message and closes. A cancelled request or the last failed retry closes the page
        // silently.
        OneStoreSaveSession session = new OneStoreSaveSession(appId,txid,signdata);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if(httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
                    if (response.getCode() == 1) {
                        // itemUse's JSON is sent through requestCommand; a refused command goes to
                        // the toast path.
                        if (!requestCommand(new CommandBuilder().itemUse(appId,new String[]{DataCache.getInstance().importParams.productId}))) {
                            mUiHandler.obtainMessage(WHAT_TOAST, "Failed to request to use a item").sendToTarget();
                        }
                    }
                    else {
                        Toast.makeText(getContext(),response.getMessage(),Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
                else {
                    if(httpResult.getHttpError() == HttpResult.HttpError.CANCEL){
                        getActivity().finish();
                    }
                    else if(times > 1) { // still try
                        save(times - 1);
                    } else {
                         getActivity().finish();
                    }
                }
            }
        });
        httpApp.request(session);
    }

    // 3. requestCommand
    private boolean requestCommand(String json){
        Bundle req = mPlugin.sendCommandRequest(json,
                new IapPlugin.RequestCallback() {
                    @Override
                    public void onResponse(IapResponse data) {
                        if(data == null || data.getContentLength() == 0 ) {
                            mUiHandler.obtainMessage(WHAT_TOAST,"onResponse() response data is null").sendToTarget();
                            return;
                        }
                        mUiHandler.obtainMessage(WHAT_CONSUME, data.getContentToString()).sendToTarget();
                    }

                    @Override
                    public void onError(String reqid, String errcode,
                                        String errmsg) {
                        mUiHandler.obtainMessage(WHAT_TOAST,"onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
                    }
                });

        if (req == null) {
            return false;
        } else {
            String id = req.getString("req.id");
            if (id == null || id.length() == 0)
                return false;
            return true;
        }

    }

    // 3. consume
    private void consume(final int times) {
        // Reports appId, order, transaction id and receipt to the server; code 1 shows the success
        // toast and reports code 1 with the order to the billing callback.
        OneStoreConsumeSession session = new OneStoreConsumeSession(appId,DataCache.getInstance().importParams.order,txid,signdata);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if(httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    BaseJsonResponse response = new BaseJsonResponse(responseString);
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
                        Toast.makeText(getContext(),response.getMessage(),Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
                else {
                    // Cancel and the last failed retry both close the page, and the billing
                    // callback is not told.
                    if(httpResult.getHttpError() == HttpResult.HttpError.CANCEL){
                        getActivity().finish();
                    }
                    else if(times > 1) { // still try
                        consume(times - 1);
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
        httpApp.request(session);
    }
}
