// Stand-in for Pepay's payment screen com.tw3pole.pepay_api.ui.xPepayApiActivity (a billing stand-in): it answers
// "unpaid", finishing at once with RESULT_CANCELED. Only a test's own call to setTestResult(..) sets the result it
// answers (e.g. RESULT_OK, paid).
package com.tw3pole.pepay_api.ui;

import android.app.Activity;
import android.os.Bundle;

public class xPepayApiActivity extends Activity {

    private static int testResult = RESULT_CANCELED;

    /** Test setter: the result code of the next payments; RESULT_CANCELED is unpaid. */
    public static void setTestResult(int resultCode) {
        testResult = resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(testResult, getIntent());
        finish();
    }
}
