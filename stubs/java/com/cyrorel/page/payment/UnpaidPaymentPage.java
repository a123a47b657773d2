// Stand-in for the payment pages of the third-party billing services the billing SDK offers (Amazon IAP, Naver, MOL
// Wallet, MOL Easy2Pay, GoodGame, MyCard, Gash, TW Mobile), whose real flows are not in the project: a billing
// stand-in that answers "unpaid": it shows the error text and finishes; the game hears nothing, as from the other
// payment pages when a payment fails. Only a test's own call to setTestPaid(true) makes it pay the order: it then
// finishes and calls back ("action.payment", 1, [order]), as the other payment pages do.
package com.cyrorel.page.payment;

import android.os.Bundle;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.util.Res;

public class UnpaidPaymentPage extends AbstractEmptyDialogPage {

    private static boolean testPaid;

    /** Test setter: whether the next payments are paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().finish();
        if (testPaid) {
            Toast.makeText(getContext(), Res.getString("payment_ok"), Toast.LENGTH_SHORT).show();
            String action = "action.payment";
            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[]{DataCache.getInstance().importParams.order});
        } else {
            Toast.makeText(getContext(), Res.getString("error"), Toast.LENGTH_SHORT).show();
        }
    }
}
