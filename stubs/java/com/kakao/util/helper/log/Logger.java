// Stand-in for the Kakao SDK's com.kakao.util.helper.log.Logger.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Kakao";

    public static void e(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
