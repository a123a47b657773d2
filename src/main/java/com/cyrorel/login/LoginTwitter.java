/*
 * A single shared object that runs Twitter sign-in through Twitter Kit and Fabric. init reads the
 * key and secret from resources; only when both are non-empty does it keep the context and
 * register the Twitter kit with Fabric. login clears the current account and any Twitter session,
 * then opens the sign-in. autoLogin reuses an active session when there is one. Every success ends
 * in loginSuccess, which saves a "type.twitter" account and its session data, then moves the host,
 * which must be an Activity implementing IPageManager, to BlackDialogPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.ResUtil;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class LoginTwitter {

    private static final String TAG = "@CyroRel." + LoginTwitter.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private static LoginTwitter instance;

    /**
     * Set only by an init call that finds both the key and the secret; getActivity casts it to an
     * Activity.
     */
    private Context context;

    public static LoginTwitter getInstance() {
        if (instance == null) {
            instance = new LoginTwitter();
        }
        return instance;
    }

    private LoginTwitter() {
    }

    private Context getContext() {
        return context;
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    public boolean init(Context context) {
        boolean isInit = true;
        String key = null;
        String secret = null;
        // A failed lookup leaves the value null. A null or empty key or secret makes init return
        // false without storing the context or calling Fabric.
        try {
            key = ResUtil.getString("twitter_key");
        } catch (Exception e) {
        }
        try {
            secret = ResUtil.getString("twitter_secret");
        } catch (Exception e) {
        }
        Log.d(TAG, "twitter_key=" + key);

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            isInit = false;
        } else {
            this.context = context;

            TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
            Fabric.with(getContext(), new Kit[]{new Twitter(authConfig)});
        }

        return isInit;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode) + ");");
        // The request and result codes are handed to a new TwitterAuthClient, which finishes a
        // sign-in started by Twitter.logIn.
        TwitterAuthClient authClient = new TwitterAuthClient();
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    public void login() {
        // Clearing the stored account and logging out of Twitter first makes the user sign in
        // again rather than reuse a session.
        AccountManager.clearCurrentAccount();
        Twitter.logOut();
        Twitter.logIn(getActivity(), callback);
    }

    public void autoLogin() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        // With an active session its stored user and token go straight to loginSuccess with no
        // sign-in screen; without one this behaves like login, except nothing is cleared first.
        if (session != null) {
            String userName = session.getUserName();
            String userId = String.valueOf(session.getUserId());
            TwitterAuthToken authToken = session.getAuthToken();
            String token = authToken.token;
            String secret = authToken.secret;

            loginSuccess(userName, userId, token, secret);
        } else {
            Twitter.logIn(getActivity(), callback);
        }
    }

    /**
     * Shared by login and autoLogin; a failure only logs, so the current page stays in place.
     */
    private Callback<TwitterSession> callback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            //登录成功
            TwitterSession session = result.data;
            Log.d(TAG, "login twitter success");

            String userName = session.getUserName();
            String userId = String.valueOf(session.getUserId());
            String token = session.getAuthToken().token;
            String secret = session.getAuthToken().secret;

            loginSuccess(userName, userId, token, secret);
        }

        @Override
        public void failure(TwitterException exception) {
            //登录失败
            Log.d(TAG, "Login with Twitter failure", exception);
        }
    };

    private void loginSuccess(String userName, String userId, String token, String secret) {
        Log.d(TAG, "twitter userName=" + userName);
        Log.d(TAG, "twitter userId=" + userId);

        // The account holds only its type; the Twitter user name, id, token and secret travel in
        // blackDialogAccount instead.
        Account account = new Account();
        account.setType("type.twitter");
        AccountManager.setCurrentAccount(account);

        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        blackDialogAccount.secret = secret;

        // After the DataCache entry is set, the context is cast to IPageManager to push
        // BlackDialogPage, and then the older pages are cleared.
        DataCache.getInstance().blackDialogAccount = blackDialogAccount;

        ((IPageManager) getContext()).forward(BlackDialogPage.class);

        ((IPageManager) getContext()).clearAllPageStack();
    }
}
