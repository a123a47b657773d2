/*
 * Starts a third-party login as soon as this empty dialog page is created. Google is used when
 * BillingFunction enables it; otherwise Kakao is used, and the STATE page argument picks between
 * login and loginChange. While resumed, the page registers its activity with GlobalApplication. On
 * pause or destroy it unregisters it, but only if the stored activity is still this one. Activity
 * results go to whichever provider was chosen, and permission results always go to LoginGoogle.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingFunction;
import com.cyrorel.kakao.GlobalApplication;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;

public class LoginStartPage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + LoginStartPage.class.getSimpleName();

    public static final String STATE = "state";
    public static final byte STATE_LOGIN = 1;
    public static final byte STATE_LOGIN_CHANGE = 2;

    private int state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no STATE argument, state stays 0, so Kakao calls login(); only STATE_LOGIN_CHANGE
        // (2) selects loginChange, and STATE_LOGIN (1) acts like the default.
        if (getPageArgs() != null && getPageArgs().containsKey(STATE)) {
            state = getPageArgs().getInt(STATE);
        }

        // When both flags are on, only Google is started.
        if (BillingFunction.hasLoginGoogle()) {
            LoginGoogle.getInstance().init(getContext());
            LoginGoogle.getInstance().start();
        } else if (BillingFunction.hasLoginKaKao()) {
            LoginKakao.getInstance().init(getContext());
            if (state == STATE_LOGIN_CHANGE) {
                LoginKakao.getInstance().loginChange();
            } else {
                LoginKakao.getInstance().login();
            }
        }
    }

    @Override
    public void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalApplication.setCurrentActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to LoginGoogle whichever login flags are set.
        LoginGoogle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (BillingFunction.hasLoginGoogle()) {
            Log.d(TAG, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
            LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, intent);
        } else if (BillingFunction.hasLoginKaKao()) {
            LoginKakao.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
        // The provider handles the result before the superclass does.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void clearReferences() {
        Activity currentActivity = GlobalApplication.getCurrentActivity();
        // Another activity may have resumed and set itself before this one pauses. The equality
        // check keeps that newer entry from being cleared.
        if (currentActivity != null && currentActivity.equals(getActivity())) {
            GlobalApplication.setCurrentActivity(null);
        }
    }
}
