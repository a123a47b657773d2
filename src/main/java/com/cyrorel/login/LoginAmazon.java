/*
 * Runs the Amazon login as a singleton chain: authorize, then fetch the profile, then fetch a
 * token, with each step started from the previous listener's success. The email and user id from
 * the profile are held in fields until the token arrives. The account then becomes current with
 * type.amazon and is handed through DataCache to BlackDialogPage, and the page stack is cleared.
 * init must run before login, because it supplies the context, the loading dialog and the handler
 * that every step uses.
 */
package com.cyrorel.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.utils.DialogUtil;

public class LoginAmazon {

	private static LoginAmazon instance;

	private static final String TAG = "@CyroRel." + LoginAmazon.class.getSimpleName();

	/**
	 * The same scopes are used for both authorize and getToken.
	 */
	private static final String[] APP_SCOPE = {"profile", "postal_code"};

	public static LoginAmazon getInstance() {
		if (instance == null) {
			instance = new LoginAmazon();
		}
		return instance;
	}

	private LoginAmazon() {

	}

	private Context context;
	private Dialog dialog;
	/**
	 * Bound to the main looper so that showing and dismissing the dialog run on the UI thread,
	 * whatever thread the Amazon listeners call back on.
	 */
	private Handler handler;

	public void init(Context context) {
		this.context = context;
		// The dialog is built from the context given to init, and a second init replaces it.
		dialog = DialogUtil.createLoadDialog(getContext());
		dialog.setCancelable(false);

		handler = new Handler(Looper.getMainLooper());
	}

	private void showDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	private void dismissDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	private Context getContext() {
		return context;
	}

	private AmazonAuthorizationManager mAuthManager;
	private String userName;
	private String userId;
	private String token;

	public void login() {
		try {
			Log.d(TAG, "login amazon start");
			mAuthManager = new AmazonAuthorizationManager(getContext(), Bundle.EMPTY);
			AuthorizationListenerImp listener = new AuthorizationListenerImp();
	        mAuthManager.authorize(APP_SCOPE, Bundle.EMPTY, listener);
		} catch (IllegalArgumentException e) {
			Toast.makeText(getContext(), "APIKey is incorrect or does not exist.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.", e);
		}
	}

	/**
	 * The account is only made current and is not added to the saved list. The context from init
	 * must implement IPageManager, or the casts at the end throw.
	 */
	private void loginSuccess(String userName, String userId, String token) {
		Log.d(TAG, "amazon userName=" + userName);
		Log.d(TAG, "amazon userId=" + userId);
		Log.d(TAG, "amazon token received=" + (token != null));

		Account account = new Account();
		account.setType("type.amazon");
		AccountManager.setCurrentAccount(account);

		BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
		blackDialogAccount.account = account;
		blackDialogAccount.userName = userName;
		blackDialogAccount.userId = userId;
		blackDialogAccount.token = token;
		DataCache.getInstance().blackDialogAccount = blackDialogAccount;
		((IPageManager) getContext()).forward(BlackDialogPage.class);
		((IPageManager) getContext()).clearAllPageStack();
	}

	private class AuthorizationListenerImp implements AuthorizationListener {

		@Override
		public void onSuccess(Bundle response) {
			Log.d(TAG, "login amazon success");
			// The loading dialog shows from here until the profile or token step ends; cancel and
			// authorize errors only log.
			showDialog();
			mAuthManager.getProfile(new ProfileListener());
		}

		@Override
		public void onCancel(Bundle response) {
			Log.d(TAG, "login amazon cancel");

		}

		@Override
		public void onError(AuthError ae) {
			Log.d(TAG, "login amazon error");

		}

	}

	private class ProfileListener implements APIListener {

		@Override
		public void onSuccess(Bundle response) {
			// A missing profile bundle ends the chain with the dialog dismissed and no login.
			Bundle profile = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
			if (profile != null) {
				Log.d(TAG, "amazon get profile success");
				// The email is what is stored as userName.
				userName = profile.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);
				userId = profile.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);
				mAuthManager.getToken(APP_SCOPE, new TokenListener());
			} else {
				dismissDialog();
				Log.d(TAG, "amazon get profile retrieving");
			}
		}

		@Override
		public void onError(AuthError ae) {
			Log.d(TAG, "amazon get profile error");
			dismissDialog();

		}

	}

	private class TokenListener implements APIListener {

		@Override
		public void onSuccess(Bundle response) {
			Log.d(TAG, "amazon get token success");
			// The token may be null if the bundle lacks it; loginSuccess still runs.
			token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
			dismissDialog();
			loginSuccess(userName, userId, token);
		}

		@Override
		public void onError(AuthError ae) {
			dismissDialog();
			Log.d(TAG, "amazon get token error");
		}

	}

}
