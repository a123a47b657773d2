/*
 * Receives account and payment results from the Cyrorel billing SDK and turns them into calls on
 * the game's SnailAnySDKListener. The constructor stores the activity and the game listener in
 * static fields, then registers this object with the BillingCallback for each action name in
 * AddPlatformHandler. onResult turns the result code into a success flag and hands the flag and
 * the string arguments to a per-action handler. Login results are then split again by account
 * type. Because the fields are static, creating a second instance sends the callbacks of every
 * instance to the newest activity and listener.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;

import com.cyrorel.BillingCallback;
import com.cyrorel.BillingCallbackResult;
import com.cyrorel.BillingService;
import com.tortetro.anysdk.handler.NxPlatform;
import com.tortetro.joinutil.SnailAnySDKListener;

import java.util.Arrays;
import java.util.UUID;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class PlatformSDKCallback implements BillingCallbackResult {
    private static Activity _context;
    private static SnailAnySDKListener _backToGame;
    private final static Logger _LOGGER = LoggerFactory.getLogger(PlatformSDKCallback.class);

    /**
     * SUCCESS and FAILED also serve as the result codes passed to OnKakaoLogoutResult.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final String productID = "";
	
	/**
	 * These values go in the fourth argument of onLoginSuccess: LOGIN_TYPE_ACCOUNT for user name
	 * and password logins, and LOGIN_TYPE_KEY for third-party logins that pass a uid and a
	 * parameter string.
	 */
	private static final int LOGIN_TYPE_ACCOUNT = 0;
	private static final int LOGIN_TYPE_KEY = 1;

    public PlatformSDKCallback(Activity context, BillingCallback listener,
                               SnailAnySDKListener backToGame) {
        _context = context;
        _backToGame = backToGame;
        // A null context or listener is only logged. Registration still happens, and any handler
        // that later dereferences the missing value would throw NullPointerException.
        if (_backToGame == null || _context == null) {
            _LOGGER.error("PlatformSDKCallback error.context:" + _context
                    + " backToGame:" + _backToGame);
        }
        AddPlatformHandler(listener);
    }

    @Override
    public void onResult(int resultCode, String action, String[] args) {
        _LOGGER.debug("Cyrorel onResult(resultCode,action,[args])",
                resultCode, action, "[" + Arrays.toString(args) + "]");

        // Only resultCode 1 counts as success; 2 and every other code are treated as failure.
        boolean tIsSuccess;
        if (resultCode == SUCCESS)
            tIsSuccess = true;
        else
            tIsSuccess = false;

        // Action names with empty branches are registered but send no callback to the game. An
        // action that matches no branch is logged as undefined.
        if ("action.active" == action) {

        } else if ("action.bind.account" == action) {

        } else if ("action.bind.email" == action) {

        } else if ("action.bind.eps" == action) {

        } else if ("action.bind.mobile" == action) {

        } else if ("action.create.order" == action) {
            OnCreateOrder(tIsSuccess, args);
        } else if ("action.login" == action) {
            onLogin(tIsSuccess, args);
        } else if ("action.modify.pwd" == action) {

        } else if ("action.payment" == action) {
            OnPayOrder(tIsSuccess, args);
        } else if ("action.select.payment" == action) {
            OnSelectPaymentStage(tIsSuccess, args);
        } else if ("action.unlink" == action) {
            destoryAccount(tIsSuccess, args);
        } else if ("action.logout" == action) {
            onLoginOut(tIsSuccess, args);
        } else {
            _LOGGER.error("没有在BillingCallback.ACTION...中定义的回调事件");
        }


    }

    /**
     * Logout reports 1 or 2 through OnKakaoLogoutResult, whatever the account type.
     */
    private void onLoginOut(boolean isSuccess, String[] args) {
        _LOGGER.debug("kakao游戏注销tIsSuccess", isSuccess);
        if (isSuccess) {
            _LOGGER.debug("kakao游戏注销成功");
            _backToGame.OnKakaoLogoutResult(SUCCESS);
        } else {
            _backToGame.OnKakaoLogoutResult(FAILED);
        }
    }

    /**
     * args[0] carries the account type, and only "type.kakao" is handled; any other type is
     * ignored without a callback to the game. args must be non-null and non-empty.
     */
    private void destoryAccount(boolean isSuccess, String[] args) {
        String account = args[0];
        if ("type.kakao".equals(account)) {
            KakaoDestoryAccount(isSuccess, args);
        }
    }

    private void KakaoDestoryAccount(boolean isSuccess, String[] args) {
        if (isSuccess) {
            _LOGGER.debug("kakao注销成功");
            _backToGame.OnKakaoLogoutResult(SUCCESS);
        } else {
            _backToGame.OnKakaoLogoutResult(FAILED);
        }
    }

    /**
     * A null args array fails the login at once. A null type becomes "" and ends in the
     * undefined-type log with no game callback. On success, BillingService.loginSuccess runs after
     * the type handler, even for "type.vk" or unknown types that sent nothing to the game.
     */
    private void onLogin(boolean isSuccess, String[] args) {
        if (args == null) {
            _backToGame.onLoginFail("fail");
            return;
        }
        String type;
        if (args[0] == null)
            type = "";
        else
            type = args[0];

        if ("type.common".equals(type) || "type.random".equals(type))
            LoginByPassword(isSuccess, args);
        else if ("type.amazon".equals(type))
            LoginByAmazon(isSuccess, args);
        else if ("type.facebook".equals(type))
            LoginByFacebook(isSuccess, args);
        else if ("type.google".equals(type))
            LoginByGoogle(isSuccess, args);
        else if ("type.kakao".equals(type))
            LoginByKakao(isSuccess, args);
        else if ("type.vk".equals(type)) {

        } else {
            _LOGGER.error("没有在Account.TYPE_...中定义对应的登陆类型");
        }

        if (isSuccess) {
            _LOGGER.debug("登录成功");
            BillingService.loginSuccess(_context);
        }
    }

    /**
     * Expects at least three args: type, user name and password, with null entries replaced by "".
     * The game receives the user name and password with an empty extra parameter string.
     */
    private void LoginByPassword(boolean isSuccess, String[] args) {
        String userName;
        if (args[1] == null)
            userName = "";
        else
            userName = args[1];

        String password;
        if (args[2] == null)
            password = "";
        else
            password = args[2];

        String other = "LoginByPass";
        _LOGGER.debug("LoginByPassword:", isSuccess, userName, other);
        if (isSuccess) {
            _backToGame.onLoginSuccess(userName, password, "",
                    LOGIN_TYPE_ACCOUNT);
        } else {
            _LOGGER.error("LoginByPassword", "fail");
            _backToGame.onLoginFail("fail");
        }
    }

    /**
     * Expects at least four args: type, user name, uid and key. The game receives the uid as the
     * account, then the user name and a parameter string; key "k1" and uid "42" give
     * "#facebook_gmidk1,42". Unlike the Google, Amazon and Kakao handlers, failure reports "fail"
     * rather than "".
     */
    private void LoginByFacebook(boolean isSuccess, String[] args) {
        String userName;
        if (args[1] == null)
            userName = "";
        else
            userName = args[1];

        String uid;
        if (args[2] == null)
            uid = "";
        else
            uid = args[2];

        String key;
        if (args[3] == null)
            key = "";
        else
            key = args[3];
		// 如果UID 为空 设置默认
		if (uid.isEmpty()) {
			// An empty uid is replaced by a fixed prefix plus a random UUID with its hyphens
			// removed, which is 32 hex digits, so each such login gets a different account id.
			uid = "FUCKFBNONEUID" + UUID.randomUUID().toString().replaceAll("-", "");
		}
        String gm_Params = "#facebook_gmid" + key + "," + uid;
        _LOGGER.debug("LoginByFacebook:", isSuccess, userName, uid);
        if (isSuccess) {
            _backToGame.onLoginSuccess(uid, userName, gm_Params,
                    LOGIN_TYPE_KEY);
        } else {
            _LOGGER.error("LoginByFacebook", "fail");
            _backToGame.onLoginFail("fail");
        }
    }

    /**
     * Uses the same argument layout and parameter format as LoginByFacebook, with the
     * "#google_gmid" prefix. There is no fallback for an empty uid, so it is sent as "".
     */
    private void LoginByGoogle(boolean isSuccess, String[] args) {
        String userName;
        if (args[1] == null)
            userName = "";
        else
            userName = args[1];

        String uid;
        if (args[2] == null)
            uid = "";
        else
            uid = args[2];

        String key;
        if (args[3] == null)
            key = "";
        else
            key = args[3];

        String gm_Params = "#google_gmid" + key + "," + uid;
        _LOGGER.debug("LoginByGoogle:", isSuccess, userName, uid);
        if (isSuccess) {
            _backToGame.onLoginSuccess(uid, userName, gm_Params,
                    LOGIN_TYPE_KEY);
        } else {
            _LOGGER.error("LoginByGoogle", "fail");
            _backToGame.onLoginFail("");
        }
    }

    private void LoginByAmazon(boolean isSuccess, String[] args) {
        String userName;
        if (args[1] == null)
            userName = "";
        else
            userName = args[1];

        String uid;
        if (args[2] == null)
            uid = "";
        else
            uid = args[2];

        String key;
        if (args[3] == null)
            key = "";
        else
            key = args[3];

        // The only difference from LoginByGoogle is the "#amzn_gmid" prefix.
        String gm_Params = "#amzn_gmid" + key + "," + uid;
        _LOGGER.debug("LoginByAmazon:", isSuccess, userName, uid);
        if (isSuccess) {
            _backToGame.onLoginSuccess(uid, userName, gm_Params,
                    LOGIN_TYPE_KEY);
        } else {
            _LOGGER.error("LoginByGoogle", "fail");
            _backToGame.onLoginFail("");
        }
    }

    private void LoginByKakao(boolean isSuccess, String[] args) {
        String userName;
        if (args[1] == null)
            userName = "";
        else
            userName = args[1];

        String uid;
        if (args[2] == null)
            uid = "";
        else
            uid = args[2];

        String key;
        if (args[3] == null)
            key = "";
        else
            key = args[3];

        // The only difference from LoginByGoogle is the "#kakao_gmid" prefix.
        String gm_Params = "#kakao_gmid" + key + "," + uid;
        _LOGGER.debug("LoginByLoginByKakao:", isSuccess, userName, uid);
        if (isSuccess) {
            _backToGame.onLoginSuccess(uid, userName, gm_Params,
                    LOGIN_TYPE_KEY);
        } else {
            _LOGGER.error("LoginByKakao", "fail");
            _backToGame.onLoginFail("");
        }
    }

    /**
     * Only logs. args must hold at least two entries, or the indexing throws.
     */
    private void OnSelectPaymentStage(boolean isSuccess, String[] args) {
        String paramsTypeId = args[0];
        String paramsItems = args[1];
        _LOGGER.debug("OnSelectPaymentStage:", isSuccess, paramsTypeId,
                paramsItems);
    }

    /**
     * args[0] is passed on as the order number even when isSuccess is false, and the second
     * argument to the game is always null.
     */
    private void OnCreateOrder(boolean isSuccess, String[] args) {
        String value = args[0];
        _LOGGER.debug("OnCreateOrder:", isSuccess, value);

        _backToGame.onPaymentCreateOrderNo(value, null);
    }

    /**
     * The product id comes from the static NxPlatform._productID, which is set outside this class,
     * so it reflects the last value stored there rather than anything in args. The first argument
     * is always an empty string.
     */
    private void OnPayOrder(boolean isSuccess, String[] args) {
        _LOGGER.debug("OnPayOrder:", isSuccess);

        String pwd = "";
        if (isSuccess) {
            _backToGame.onPaySuccess(pwd, NxPlatform._productID);
        } else {
            _backToGame.onPayFail("fail");
        }
    }

    /**
     * 内部封装的回调信息
     */
    private void AddPlatformHandler(BillingCallback listener) {
        // ** 登录
        listener.addAction("action.login", this);
        listener.addAction("action.bind.account", this);
        listener.addAction("action.bind.email", this);
        listener.addAction("action.bind.eps", this);
        listener.addAction("action.bind.mobile", this);
        listener.addAction("action.modify.pwd", this);
        listener.addAction("action.active", this);
        listener.addAction("action.unlink", this);
        listener.addAction("action.logout", this);// 游戏注销
        // ** 支付
        listener.addAction("action.select.payment", this);
        // Each action name checked in onResult is registered here, so a new action needs both an
        // entry here and a branch there.
        listener.addAction("action.create.order", this);
        listener.addAction("action.payment", this);

    }

}
