/*
 * Singleton that runs Facebook login through the Facebook SDK and turns the result into an account
 * on AccountManager and DataCache. init must be called first with an Activity that also implements
 * IPageManager: it reads facebook_app_id, initialises the SDK and registers callback with a new
 * CallbackManager, and the host must then pass its activity results to onActivityResult. login and
 * start clear the current account, log out and open the login screen, while autoLogin uses the
 * current access token or waits for one. Every successful path goes through requestGraph, which
 * fetches the user's name and token_for_business and calls loginSuccess, where loginType chooses
 * between reporting to the billing callback and opening BlackDialogPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFacebook {
    private static final String TAG = "@CyroRel." + LoginFacebook.class.getSimpleName();
    /**
     * Of these values only TYPE_START is ever tested; any other value of loginType takes the
     * BlackDialogPage branch.
     */
    private static final byte TYPE_START = 0;
    private static final byte TYPE_LOGIN = 1;
    private static final byte TYPE_AUTO_LOGIN = 2;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginFacebook instance;
    /**
     * Null until init returns true; onActivityResult dereferences it, so init must succeed first.
     */
    private CallbackManager callbackManager;    //facebook 回调管理器
    private Context context;
    /**
     * autoLogin does not set this field, so it keeps the value from the last login or start call,
     * or 0, which equals TYPE_START, if neither has run.
     */
    private int loginType;  //这没有登录页面,当登录成功时,根据登录状态来选择,跳转认证页面或start赐予用户数据

    public static LoginFacebook getInstance() {
        if (instance == null) {
            instance = new LoginFacebook();
        }
        return instance;
    }

    private LoginFacebook() {

    }

    /**
     * 得到上下文
     */
    private Context getContext() {
        return context;
    }

    /**
     * 得到activity
     */
    protected Activity getActivity() {
        // The stored context is cast to Activity, so init must have been given an Activity for
        // login calls to work.
        return (Activity) context;
    }

    /**
     * 初始化Facebook
     */
    public boolean init(Context context) {
        //初始化Facebook
        String facebookAppId = null;
        // Any exception while reading the id is treated the same as a missing id.
        try {
            facebookAppId = ResUtil.getString("facebook_app_id");
        } catch (Exception e) {}
        Log.d(TAG, "facebook_app_id=" + facebookAppId);
        // With no id, nothing is stored, so context and callbackManager keep whatever they held
        // before.
        if (TextUtils.isEmpty(facebookAppId)) {
            return false;
        }
        //保存
        this.context = context;
        // The SDK is initialised with the application context rather than the activity.
        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
        //创建facebook 回调管理器用于响应登录的回调
        callbackManager = CallbackManager.Factory.create();
        // Login results delivered through callbackManager are routed to the callback field below.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        return true;
    }

    /**
     * 响应登录是否成功
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is printed by name; other result codes are printed as numbers.
        String requestCodeMsg = "onActivityResult(requestCode=" + requestCode + ",resultCode=" + ((resultCode == Activity.RESULT_OK) ? "RESULT_OK" : resultCode) + ");";
        Log.d(TAG, requestCodeMsg);
        //响应登录回调
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击login,创建通道,同时弹facebook显示窗口
     */
    public void login() {
        // login and start differ only in this value, which decides what loginSuccess does
        // afterwards.
        loginType = TYPE_LOGIN;
        //清空当前通道
        AccountManager.clearCurrentAccount();
        //释放当前会话
        LoginManager.getInstance().logOut();
        //创建会话通道,同时显示登录窗口
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * start进来就自动弹出facebook显示窗口
     */
    public void start() {
        loginType = TYPE_START;
        //清空当前通道
        AccountManager.clearCurrentAccount();
        //释放当前会话
        LoginManager.getInstance().logOut();
        //创建会话通道,同时显示登录窗口
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        //当前通道
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token already held by the SDK goes straight to the profile request; otherwise a
        // one-shot tracker waits for the token to change.
        if (accessToken != null) {
            //额外请求一些信息
            requestGraph(accessToken);
        }
        else {
            //创建一个状态跟踪器,当通道有变时会自动回调
            new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    // A new token is used for the profile request; if the token became null, the
                    // login screen is opened again. The tracker stops after its first change
                    // either way.
                    if (currentAccessToken != null) {
                        //额外请求一些信息
                        requestGraph(currentAccessToken);
                    } else {
                        //token失效,重新请求
                        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
                    }
                    //释放自身,状态跟踪器只用于"断线重连"
                    stopTracking();
                }
            };
        }
    }

    /**
     * 请求更多信息
     */
    private void requestGraph(final AccessToken accessToken) {
        //显示菊花
        final Dialog dialog = DialogUtil.createLoadDialog(context);
        // The load dialog cannot be cancelled and is closed as soon as the Graph response arrives,
        // whatever its outcome.
        dialog.setCancelable(false);
        dialog.show();

        //请求
        //1.接口,2.回调
        Bundle parameters = new Bundle();
        // Only these three fields are requested for the "me" node.
        parameters.putString("fields", "id,name,token_for_business");
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                dialog.dismiss();
                try {
                    // A failed request, a missing JSON body or a missing field throws here and
                    // ends in the catch block, which reports code 0 with action.login.
                    JSONObject object = response.getJSONObject();
                    Log.d(TAG, object.toString());
                    String userName = object.getString("name");
                    String tokenBusiness = object.getString("token_for_business");
                    String userId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    loginSuccess(userName, userId, token, tokenBusiness);
                } catch (Exception e) {
                    e.printStackTrace();
                    DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
                }
            }
        };
        // The null HTTP method leaves the request at the SDK default; executeAsync returns at once
        // and the callback runs later.
        GraphRequest request = new GraphRequest(accessToken, "me", parameters, null, callback);
        request.executeAsync();
    }

    //通道确定,请求信息完成.登录成功处理

    /**
     * 登录成功
     */
    private void loginSuccess(String userName, String userId, String token, String tokenBusiness) {
        Log.d(TAG, "facebook userName=" + userName);
        Log.d(TAG, "facebook userId=" + userId);
        // Tokens are logged only as "empty" or "***", never in full.
        Log.d(TAG, "facebook token=" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        Log.d(TAG, "facebook tokenBusiness=" + (TextUtils.isEmpty(tokenBusiness) ? "empty" : "***"));

        //保存帐号
        Account account = new Account();
        // The account holds only its type; the user details go on BlackDialogAccount instead.
        account.setType("type.facebook");
        AccountManager.setCurrentAccount(account);
        //保存数据
        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        blackDialogAccount.tokenBusiness = tokenBusiness;
        DataCache.getInstance().blackDialogAccount = blackDialogAccount;
        //登录成功 索要数据
        if (loginType == TYPE_START) {
            //登录结果
            String action = "action.login";
            // The five params are sent in this order: account type, user name, user id, token,
            // token for business.
            String[] params = {blackDialogAccount.account.getType(),
                    blackDialogAccount.userName,

                    blackDialogAccount.userId,
                    blackDialogAccount.token,
                    blackDialogAccount.tokenBusiness};
            // Code 1 marks a successful login with action.login.
            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
        } else {
            ((IPageManager) getContext()).forward(BlackDialogPage.class);
            ((IPageManager) getContext()).clearAllPageStack();
        }
    }

    //请求结果

    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "login facebook success");
            // The access token from the login result is used for the profile request; a cancelled
            // or failed login is only logged.
            AccessToken accessToken = loginResult.getAccessToken();
            //额外请求一些信息
            requestGraph(accessToken);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "login facebook cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "login facebook error");
            Log.w(TAG, error);
        }
    };

}
