/*
 * Runs Kakao sign-in through one shared instance, whose init must receive an Activity before
 * login, loginChange or the session callbacks run. login registers a SessionCallback and opens the
 * Kakao session, and an opened session leads to requestMe. requestMe signs the user up first when
 * needed, then loginSuccess builds the account record, stores it in DataCache and reports
 * "action.login" through the billing callback. loginChange logs out and then reopens the session
 * with a Kakao account through the handler. The callback field is shared by login, the handler and
 * removeCallback, and unlink and logout report their outcomes as 1 for success and 0 otherwise.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.game.GameAPI;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.kakao.KakaoLoginLogic;

public class LoginKakao {
    private static final String TAG = "@CyroRel." + LoginKakao.class.getSimpleName();

    private static LoginKakao instance = null;

    /**
     * Created on the first call and returned on every later call, so the context stored by init is
     * shared by all callers.
     */
    public static LoginKakao getInstance() {
        if (LoginKakao.instance == null) {
            LoginKakao.instance = new LoginKakao();
        }
        return LoginKakao.instance;
    }

    /**
     * getActivity casts this to Activity, so login, the session callback, the handler and the
     * sign-up failure toast all need init to have received an Activity.
     */
    private Context context;

    private Activity getActivity() {
        return (Activity)this.context;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Must run before any other method, since the rest read the stored context. removeCallback
     * detaches any SessionCallback still registered from an earlier use of this shared instance,
     * so a second init does not leave an old listener on the session.
     */
    public void init(Context context) {
        this.context = context;

        AccountManager.initAccountManager(this.getContext());

        this.removeCallback();
        Log.d(TAG, "Kakao addCallback");
    }

    /**
     * Each call makes a new SessionCallback and registers it before opening, so the session result
     * reaches it. When checkAndImplicitOpen returns false, the explicit login of KakaoLoginLogic
     * is started with the activity.
     */
    public void login() {
        this.callback = new SessionCallback();
        Session.getCurrentSession().addCallback(this.callback);
        if(!Session.getCurrentSession().checkAndImplicitOpen()) {
            KakaoLoginLogic.getInstance().login(this.getActivity());
        }
    }

    /**
     * Switches accounts in two steps. After logout completes, message 0 is posted with a 500 ms
     * delay, and the handler then registers a fresh callback and opens the session with the Kakao
     * account auth type.
     */
    public void loginChange() {
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Log.d(TAG, "Kakao onCompleteLogout2loginChange");
                LoginKakao.this.handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    /**
     * The host must forward its activity results here so the Kakao session can finish a login that
     * was started through another activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    // ===========================================================================================
    // 会话回调
    private SessionCallback callback;
    /**
     * Either outcome finishes the activity. On open, requestMe is only started, so the profile
     * result arrives later through its own callbacks rather than before finish.
     */
    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            Log.d(TAG, "Kakao onSessionOpened");
            LoginKakao.this.requestMe();
            LoginKakao.this.getActivity().finish();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if(exception != null) {
                Log.d(TAG, "Kakao onSessionOpenFailed");
                Logger.e(exception);
            }
            LoginKakao.this.getActivity().finish();
        }
    }

    /**
     * Four outcomes are possible. A failure detaches the callback and reports 0 for "action.login"
     * with null args. A closed session only detaches the callback. Success hands the current
     * access token and profile to loginSuccess. A user who is not signed up is registered and then
     * asked for again.
     */
    protected void requestMe() {
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.d(TAG, "Kakao requestMe-onFailure error:" + errorResult);
                LoginKakao.this.removeCallback();
                DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(TAG, "Kakao requestMe-onSessionClosed errorResult:" + errorResult.toString());
                LoginKakao.this.removeCallback();
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d(TAG, "Kakao requestMe-onSuccess UserProfile--name: " + userProfile.getNickname() + " id: " + userProfile.getId());
                LoginKakao.this.loginSuccess(Session.getCurrentSession().getAccessToken(), userProfile);
            }

            @Override
            public void onNotSignedUp() {
                // On successful sign-up, requestMe runs again, so the flow loops back to the
                // profile fetch. Every other outcome just detaches the session callback, and only
                // onFailure also shows the error message as a toast.
                GameAPI.requestSignUp(new ApiResponseCallback<Long>() {
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onSessionClosed");
                        LoginKakao.this.removeCallback();
                    }

                    @Override
                    public void onNotSignedUp() {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onNotSignedUp");
                        LoginKakao.this.removeCallback();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onFailure");
                        Toast.makeText(LoginKakao.this.getActivity(), errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        LoginKakao.this.removeCallback();
                    }

                    @Override
                    public void onSuccess(Long result) {
                        Log.d(TAG, "Kakao requestMe-onNotSignedUp-onSuccess");
                        LoginKakao.this.requestMe();
                    }
                }, null);
            }
        });
    }

    /**
     * Only detaches the callback. The field keeps its value, so later calls pass the same object
     * to removeCallback again.
     */
    public void removeCallback() {
        if (this.callback != null) {
            Log.d(TAG, "Kakao removeCallback");
            Session.getCurrentSession().removeCallback(this.callback);
        }
    }

    // ===========================================================================================
    // 处理器
    private Handler handler = new Handler() {
        // Message contents are ignored; any message reopens the session. Registering the new
        // callback before open makes sure the open result reaches it. KAKAO_ACCOUNT selects login
        // through a Kakao account for the account switch.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LoginKakao.this.callback = new SessionCallback();
            Session.getCurrentSession().addCallback(LoginKakao.this.callback);

            Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, LoginKakao.this.getActivity());
        }
    };

    // ===========================================================================================

    public void unlink() {
        // Reports "action.unlink". Failure and a closed session send status 0 with the type, HTTP
        // status, error code and message, each as a string. Not-signed-up sends status 0 with only
        // the type, and success sends 1 with only the type.
        Log.d(TAG, "Kakao unlink");
        GameAPI.requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String[] args = {"type.kakao", errorResult.getHttpStatus()+"", errorResult.getErrorCode()+"", errorResult.getErrorMessage()};
                DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.unlink", args);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                String[] args = {"type.kakao", errorResult.getHttpStatus()+"", errorResult.getErrorCode()+"", errorResult.getErrorMessage()};
                DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.unlink", args);
            }

            @Override
            public void onNotSignedUp() {
                DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.unlink", new String[]{"type.kakao"});
            }

            @Override
            public void onSuccess(Long result) {
                DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.unlink", new String[]{"type.kakao"});
            }
        });
    }

    public void logout() {
        Log.d(TAG, "Kakao logout");
        // onCompleteLogout is the only callback handled here, and it reports 1 for
        // "action.logout".
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.logout", new String[]{"type.kakao"});
            }
        });
    }

    // ===========================================================================================
    // 登录成功
    private void loginSuccess(String token, UserProfile userProfile) {
        String userName = userProfile.getNickname();
        // The numeric id becomes a string by concatenation, for example id 12345 becomes "12345".
        String userId = userProfile.getId() + "";

        Log.d(TAG, "kakao userName=" + userName);
        Log.d(TAG, "kakao userId=" + userId);
        // Only the presence of the token is logged, shown as "***" or "null", so its value never
        // reaches the log.
        Log.d(TAG, "kakao token=" + (token != null ? "***" : null));

        // Only the type is set on this account. It becomes the current account, while the profile
        // details are kept on the BlackDialogAccount.
        Account account = new Account();
        account.setType("type.kakao");

        AccountManager.setCurrentAccount(account);

        BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
        blackDialogAccount.account = account;
        blackDialogAccount.userName = userName;
        blackDialogAccount.userId = userId;
        blackDialogAccount.token = token;
        blackDialogAccount.thumbnailImagePath = userProfile.getThumbnailImagePath();
        blackDialogAccount.profileImagePath = userProfile.getProfileImagePath();

        DataCache.getInstance().blackDialogAccount = blackDialogAccount;

        String action = "action.login";
        // Receivers of the callback read these by position: type, name, id, token, thumbnail path,
        // profile image path.
        String[] args = {blackDialogAccount.account.getType(), blackDialogAccount.userName, blackDialogAccount.userId, blackDialogAccount.token, blackDialogAccount.thumbnailImagePath, blackDialogAccount.profileImagePath};
        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);

        // Done after reporting, so the session no longer notifies this callback for this login.
        this.removeCallback();
    }
}
