/*
 * Gets a shop id and trust codes from the server through PepayPrePurchaseSession, then opens
 * xPepayApiActivity with them and the order data from DataCache. The result comes back in
 * onActivityResult, where RESULT_OK reports success to the billing callback with code 1 and any
 * other result closes the page without a callback. init and pay wrap JCardSdk initialisation and
 * payment with literal arguments.
 */
package com.cyrorel.page.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jcard.JCardSdk;
import com.jcard.listener.JCardListener;
import com.jcard.vo.JCardResultVo;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.session.payment.PepayPrePurchaseSession;
import com.cyrorel.util.Res;
import com.tw3pole.pepay_api.ui.xPepayApiActivity;

public class JCardPage extends AbstractEmptyDialogPage {
    private static final String TAG = "@CyroRel." + JCardPage.class.getSimpleName();

    private HttpApp httpApp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpApp = new HttpApp(getContext());
        prePurchase();
    }

    /**
     * Initialises JCardSdk with a service code, a key and the test flag set to false.
     */
    public  void  init(){
        String ServiceCode = "xxxx";
        String Key = "xxxxx";
        boolean isTest;
        isTest = false;
        JCardSdk.initSdk(getActivity(), ServiceCode, Key, isTest);
    }

    /**
     * Starts a JCardSdk payment with literal order, user, memo and return URL values and with
     * empty DPage and Product.
     */
    public void pay()
    {
        String OrderID = "2016092011002234";
        String ReturnURL = "http://domain/return.html";
        String UserID = "ddddd";
        String Memo = "asfsafsa";
        String DPage = "";
        String Product = "";
        JCardSdk.pay(getActivity(), OrderID, UserID, Memo, DPage, ReturnURL, Product, new JCardListener() {

            @Override
            public void onError(String err_msg) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(JCardResultVo vo) {

            }

            @Override
            public void onError(JCardResultVo vo) {

            }

            @Override
            public void onConnTimeout() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result that arrives here is treated as the payment
        // result; a cancel closes the page with no toast and no callback.
        if (resultCode == Activity.RESULT_OK) {
            // finish() does not stop this method, so the toast and the callback still run after
            // it.
            getActivity().finish();
            Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
            // 回调通知支付成功
            String action = "action.payment";
            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
        } else {
            getActivity().finish();
        }
    }

    /**
     * The response's code 1 carries shopId, sysTrustCode and shopTrustCode into payment(); any
     * other code shows the server message and closes the page.
     */
    private void prePurchase() {
        Log.d(TAG, "prePurchase()");
        PepayPrePurchaseSession httpSession = new PepayPrePurchaseSession();
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String responseString = (String) httpSession.getResponseData();
                    PepayPrePurchaseSession.Response response = new PepayPrePurchaseSession.Response(responseString);
                    if (response.getCode() == 1) {
                        payment(response.getShopId(), response.getSysTrustCode(), response.getShopTrustCode());
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
                else {
                    // An HTTP failure closes the page with no toast, no retry and no billing
                    // callback.
                    getActivity().finish();
                }
            }
        });
        httpApp.request(httpSession);
    }

    /**
     * SHOP_ID, ORDER_ID, AMOUNT and both trust codes are always sent; item name and currency are
     * added only when TextUtils.isEmpty says they are neither null nor empty.
     */
    private void payment(String shopId,String sysTrustCode,String shopTrustCode) {
        Log.d(TAG, "payment()");
        Intent it = new Intent(getContext(),xPepayApiActivity.class);
        it.putExtra("SHOP_ID",shopId);
        it.putExtra("ORDER_ID", DataCache.getInstance().importParams.order);
        if (!TextUtils.isEmpty(DataCache.getInstance().importParams.productName)) {
            it.putExtra("ORDER_ITEM", DataCache.getInstance().importParams.productName);
        }
        if (!TextUtils.isEmpty(DataCache.getInstance().importParams.productCurrency)) {
            it.putExtra("CURRENCY", DataCache.getInstance().importParams.productCurrency);
        }

        it.putExtra("AMOUNT", DataCache.getInstance().importParams.productPrice);
        it.putExtra("SYS_TRUST_CODE", sysTrustCode);
        it.putExtra("SHOP_TRUST_CODE", shopTrustCode);
        // SCREEN_ORIENTATION: "L" 橫式 Landscape
        it.putExtra("SCREEN_ORIENTATION", "L");
        // The result of this activity goes to onActivityResult, which ignores request code 256.
        getActivity().startActivityForResult(it,256);
    }
}
