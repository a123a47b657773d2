/*
 * Singleton that signs in with a Google account through the GoogleApiClient held by
 * GoogleApiService, after asking for the GET_ACCOUNTS permission. start, login and autoLogin each
 * set loginType, request the permission and, if it is granted, call connect, which continues in
 * connectOk at once or after the connection callback. On connection, start finishes the activity
 * and reports action.start as successful, while the other types fetch the Plus profile and an
 * OAuth token on an AsyncTask and report action.login with the account data. Failed connections
 * lead to LoginMainPage for auto login, or else to a Play services error dialog or Google's
 * resolution screen, whose result comes back through onActivityResult to retry connect. init must
 * run first, and the host must forward permission and activity results here.
 */
package com.cyrorel.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.PermissionRequest;
import com.cyrorel.utils.DialogUtil;

public class LoginGoogle {
    private static final String TAG = "@CyroRel." + LoginGoogle.class.getSimpleName();
    /**
     * Used for both the error dialog and the resolution screen; onActivityResult handles only
     * results carrying this code.
     */
    private static final int REQUEST_CODE = 900913;
    private static final byte TYPE_START = 0;
    private static final byte TYPE_LOGIN = 1;
    private static final byte TYPE_AUTO_LOGIN = 2;
    private static LoginGoogle instance;
    private Context context;
    /**
     * Shared client taken from GoogleApiService during init; connect and the profile calls all use
     * it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Chooses the branch in connectOk, onActivityResult and onConnectionFailed; every entry point
     * sets it before requesting the permission.
     */
    private int loginType;
    /**
     * Replaced by each entry point; it is null until one of them runs, so
     * onRequestPermissionsResult must not arrive earlier.
     */
    private PermissionRequest permissionRequest;

    public static LoginGoogle getInstance() {
        if (instance == null) {
            instance = new LoginGoogle();
        }
        return instance;
    }

    private LoginGoogle() {

    }

    /**
     * 得到activity
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * 初始化GoogleApi
     */
    public void init(Context context) {
        this.context = context;
        mGoogleApiClient = GoogleApiService.getGoogleApiClient();
        // Connection events from GoogleApiService are routed to the callback field below.
        GoogleApiService.setCallback(callback);
    }

    /**
     * 响应权限请求结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The stored PermissionRequest gets the result and invokes the callback passed to
        // startRequest.
        permissionRequest.onResponse(requestCode, permissions, grantResults);
    }

    //只有GoogleApiClient对象初始化完毕才能使用
    //先登录帐号,然后取得登录帐号的数据

    /**
     * 响应登录是否成功
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String requestCodeMsg = "onActivityResult(requestCode=" + requestCode + ",resultCode=" + ((resultCode == Activity.RESULT_OK) ? "RESULT_OK" : resultCode) + ");";
        Log.d(TAG, requestCodeMsg);
        //whatever, success or failure
        if (requestCode == LoginGoogle.REQUEST_CODE) {
            // A successful resolution retries the connection; a failed one ends a start call with
            // code 0 and action.start, while for the other login types nothing further happens
            // here.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            }
            else if (loginType == TYPE_START) {
                getActivity().finish();
                String action = "action.start";
                DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
            }
        }
    }

    /**
     * start 登录(弹窗口)
     */
    public void start() {
        // start, login and autoLogin share the same permission and connect steps and differ only
        // in this value; a refused permission makes no callback.
        loginType = TYPE_START;
        //申请权限
        permissionRequest = new PermissionRequest(getActivity());
        permissionRequest.startRequest(Manifest.permission.GET_ACCOUNTS, 10000, new PermissionRequest.Callback() {
            @Override
            public void onCallback(boolean isAllowed) {
                if (isAllowed) {
                    //连接
                    connect();
                }
            }
        });
    }

    /**
     * login 登录(弹窗口)
     */
    public void login() {
        loginType = TYPE_LOGIN;
        //申请权限
        permissionRequest = new PermissionRequest(getActivity());
        permissionRequest.startRequest(Manifest.permission.GET_ACCOUNTS, 10000, new PermissionRequest.Callback() {
            @Override
            public void onCallback(boolean isAllowed) {
                if (isAllowed) {
                    //连接
                    connect();
                }
            }
        });
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        loginType = TYPE_AUTO_LOGIN;
        //申请权限
        permissionRequest = new PermissionRequest(getActivity());
        permissionRequest.startRequest(Manifest.permission.GET_ACCOUNTS, 10000, new PermissionRequest.Callback() {
            @Override
            public void onCallback(boolean isAllowed) {
                if (isAllowed) {
                    //连接
                    connect();
                }
            }
        });
    }

    /**
     * 已连接就直接处理,否则发起连接,结果回调到callback
     */
    private void connect() {
        // An existing connection continues at once; otherwise the result arrives later in
        // callback's onConnected or onConnectionFailed.
        if (mGoogleApiClient.isConnected()) {
            connectOk();
        } else
            mGoogleApiClient.connect();
    }

    /**
     * 连接成功后的处理
     * start 不需要请求帐号数据
     */
    private void connectOk() {
        // For start, the account data is not requested: the activity is finished and success is
        // reported with action.start and no params.
        if (loginType == TYPE_START) {
            getActivity().finish();
            String action = "action.start";
            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, null);
        }
        //Google帐号确定,登陆
        else {
            // The BillingActivity is closed before the profile request, which is why the load
            // dialog below is built on MyEngine's context.
            if (getActivity() instanceof BillingActivity) {
                getActivity().finish();
            }
            //请求帐号数据
            getProfileInformation();
        }
    }

    /**
     * 请求帐号数据
     */
    private void getProfileInformation() {
        try {
            // When no current person is available, nothing is reported; exceptions raised here are
            // only printed.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                //连接成功
                Log.d(TAG, "login google success");
                //基础
                final String userName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                // The account name is used as the account for the token request, and the person id
                // becomes userId.
                final Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                final String userId = currentPerson.getId();
                //打印
                Log.d(TAG, "userName=" + userName);
                Log.d(TAG, "userId=" + userId);

                // The token is fetched on a background thread because GoogleAuthUtil.getToken must
                // not run on the main thread.
                new AsyncTask<Void, Void, String>() {

                    private Dialog dialog;
                    // Saved on the background thread so onPostExecute, on the main thread, can
                    // launch its recovery screen.
                    private UserRecoverableAuthException userRecoverableAuthException;

                    //在子线程运行之前
                    @Override
                    protected void onPreExecute() {
                        //显示菊花
                        dialog = DialogUtil.createLoadDialog(MyEngine.getEngine().getContext());
                        //当取消的时候,连异步线程都取消
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancelling the dialog cancels the task; a cancelled AsyncTask skips
                            // onPostExecute, so no result is reported in that case.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });
                        dialog.show();
                    }

                    //子线程
                    @Override
                    protected String doInBackground(Void... params) {
                        // Stays null when any exception is thrown, which onPostExecute treats as
                        // failure.
                        String token = null;
                        try {
                            //不能在主线程请求网络,所以用异步线程
                            token = GoogleAuthUtil.getToken(MyEngine.getEngine().getContext(), userName, "oauth2:https://www.googleapis.com/auth/plus.login");
                        } catch (UserRecoverableAuthException e) {
                            e.printStackTrace();
                            userRecoverableAuthException = e;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "token=" + (token == null ? "null" : "***"));
                        return token;
                    }

                    //在子线程运行之后
                    @Override
                    protected void onPostExecute(String token) {
                        dialog.dismiss();
                        //如果token失败就会进入其中
                        if (token == null) {
                            // On failure the recovery screen is launched with request code 0,
                            // which onActivityResult ignores, and the failure is reported right
                            // away either way.
                            if (userRecoverableAuthException != null) {
                                Intent intent = userRecoverableAuthException.getIntent();
                                getActivity().startActivityForResult(intent, 0);
                            }
                            DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
                        } else {
                            // The account holds only its type; the user details go on
                            // BlackDialogAccount on DataCache.
                            Account account = new Account();
                            account.setType("type.google");
                            AccountManager.setCurrentAccount(account);
                            BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
                            blackDialogAccount.account = account;
                            blackDialogAccount.userName = userName;
                            blackDialogAccount.userId = userId;
                            blackDialogAccount.token = token;
                            //保存
                            DataCache.getInstance().blackDialogAccount = blackDialogAccount;
                            Log.d(TAG, "login google success_onPostExecute,account_type:" + account.getType());
                            String action = "action.login";
                            // Four params in this order: account type, user name, user id, token;
                            // unlike the Facebook flow there is no token for business.
                            String[] params = {blackDialogAccount.account.getType(),
                                    blackDialogAccount.userName,

                                    blackDialogAccount.userId,
                                    blackDialogAccount.token};
                            DataCache.getInstance().importParams.billingCallback.onCallback(1, action, params);
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确定Google服务是否可用,如果不可用,或这个弹窗口,或者用Google的窗口
     */
    private GoogleApiService.Callback callback = new GoogleApiService.Callback() {
        // onConnected always continues through connectOk with the current loginType.
        @Override
        public void onConnected(Bundle bundle) {
            connectOk();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            //自动登录
            if (loginType == TYPE_AUTO_LOGIN) {
                //清空帐号
                AccountManager.clearCurrentAccount();
                //界面跳转到LoginMainPage
                ((BillingActivity) getActivity()).forward(LoginMainPage.class);
            }
            //手动登录 or first
            else {
                //Google服务不可用,弹出错误对话框
                if (!result.hasResolution()) {
                    // Without a resolution, an error dialog is shown; closing it reports code 0
                    // with action.start for every login type, and finishes the activity if it is
                    // BillingActivity.
                    Log.d(TAG, "GooglePlayServices Error");
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), REQUEST_CODE);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getActivity() instanceof BillingActivity) {
                                getActivity().finish();//关掉BillingActivity
                            }
                            String action = "action.start";
                            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
                        }
                    });
                    dialog.show();
                }
                //Google服务可用,打开Google的处理界面
                else {
                    try {
                        //结果回到onActivityResult,再重新调connect
                        Log.d(TAG, "open Google Login UI");
                        // Google's own screen tries to resolve the failure; its result arrives in
                        // onActivityResult with REQUEST_CODE and triggers connect again on
                        // RESULT_OK.
                        result.startResolutionForResult(getActivity(), REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        }
    };
}
