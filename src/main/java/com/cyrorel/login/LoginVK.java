/*
 * Signs a user in through the VK SDK and turns the resulting token into the app's current account.
 * init must run first: it reads a numeric app id resource, stores the context and initialises the
 * SDK. Then login, start or autoLogin records which flow is active in loginType and opens the SDK
 * login; autoLogin reuses a cached token when one exists. The host activity must pass its results
 * to onActivityResult, whose callback fetches the user's name with a users.get request. That name
 * goes to loginSuccess, which either reports through the billing callback for the start flow or
 * moves to BlackDialogPage.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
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
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.ResUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;

import org.json.JSONException;

// vk登录
public class LoginVK {

	private static final String TAG = "@CyroRel." + LoginVK.class.getSimpleName();

	private static LoginVK instance;

	/**
	 * Lazy singleton with no synchronization. The first caller creates the instance and every
	 * later call returns it, so the context stored by init is shared by all callers.
	 */
	public static LoginVK getInstance() {
		if (instance == null) {
			instance = new LoginVK();
		}
		return instance;
	}

	private LoginVK() {

	}

	private Context context;

	protected Context getContext() {
		return context;
	}

	/**
	 * Plain cast of the stored context, so login, start and autoLogin need init to have been given
	 * an Activity; any other Context throws ClassCastException here.
	 */
	protected Activity getActivity() {
		return (Activity) context;
	}

	/**
	 * Permission scope passed to every VKSdk.login call in this class.
	 */
	private static final String[] sMyScope = new String[]{
			"friends",
			"wall",
			"photos",
            "nohttps"};

	/**
	 * Returns false and leaves the context and SDK untouched when the resource lookup throws or
	 * gives an empty or non-digit value. For example, "12345" passes while "12a" does not.
	 */
	public boolean init(Context context) {
		String vk_app_id = null;
		try {
			vk_app_id = ResUtil.getString("vk_app_id");
		} catch (Exception e) {
		}
		Log.d(TAG, "vk_app_id=" + vk_app_id);
		if (!TextUtils.isEmpty(vk_app_id) && TextUtils.isDigitsOnly(vk_app_id)) {

			this.context = context;

			// vk
			int vk_appid = Integer.parseInt(vk_app_id);
			VKSdk.customInitialize(getContext(), vk_appid, null);

			// The fingerprint is only logged; nothing else reads it.
			String[] fingerprints = VKUtil.getCertificateFingerprint(getContext(), getContext().getPackageName());
			Log.d(TAG, "Fingerprint=" + fingerprints[0]);

			return true;
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(requestCode=" + requestCode + ",resultCode=" + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode) + ");");

		// The SDK reports through listener, which continues the login on success and only logs on
		// error.
		VKSdk.onActivityResult(requestCode, resultCode, data, listener);
	}

	/**
	 * onError only logs, so a failed or cancelled login leaves no dialog open and changes no
	 * account.
	 */
	private final VKCallback<VKAccessToken> listener = new VKCallback<VKAccessToken>() {
		@Override
		public void onResult(VKAccessToken vkAccessToken) {
			Log.d(TAG, "login vk success");

			requestVK(vkAccessToken);

		}

		@Override
		public void onError(VKError vkError) {
			Log.d(TAG, "onError():" + vkError.toString());
		}
	};

	/**
	 * Set by each entry point before the SDK flow starts; loginSuccess reads it to choose between
	 * the billing callback and page navigation.
	 */
	private int loginType;

	private static final byte TYPE_START = 0;
	private static final byte TYPE_LOGIN = TYPE_START + 1;
	private static final byte TYPE_AUTO_LOGIN = TYPE_LOGIN + 1;

	/**
	 * Clearing the current account and logging the SDK out first forces a fresh sign-in instead of
	 * reusing a cached token. start does the same and differs only in loginType.
	 */
	public void login() {
		loginType = TYPE_LOGIN;
		AccountManager.clearCurrentAccount();
		VKSdk.logout();
		VKSdk.login(getActivity(), sMyScope);
	}

	public void start() {
		loginType = TYPE_START;
		AccountManager.clearCurrentAccount();
		VKSdk.logout();
		VKSdk.login(getActivity(), sMyScope);
	}

	/**
	 * Skips the login screen when the SDK still holds a token, going straight to the user request.
	 */
	public void autoLogin() {
		loginType = TYPE_AUTO_LOGIN;
		final VKAccessToken accessToken = VKAccessToken.currentToken();
		if (accessToken != null) {
			requestVK(accessToken);
		} else {
			VKSdk.login(getActivity(), sMyScope);
		}
	}

	private void requestVK(final VKAccessToken accessToken) {
		// A non-cancelable loading dialog blocks the UI until one of the three listener callbacks
		// below dismisses it.
		final Dialog dialog = DialogUtil.createLoadDialog(getContext());
		dialog.setCancelable(false);
		dialog.show();
		VKRequest request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name"));
		request.secure = true;
		request.useSystemLanguage = false;
		long requestId = request.registerObject();

		request = VKRequest.getRegisteredRequest(requestId);
		request.unregisterObject();

		request.executeWithListener(new VKRequest.VKRequestListener() {

			@Override
			public void onComplete(VKResponse response) {
				dialog.dismiss();
				try {
					// Reads the first element of the "response" array. A body without it throws
					// JSONException, which is only printed, so loginSuccess never runs.
					String firstName = response.json.getJSONArray("response").getJSONObject(0).getString("first_name");
					String lastName = response.json.getJSONArray("response").getJSONObject(0).getString("last_name");
					// Last name then first name with no separator, e.g. "Ivanov" and "Ivan" give
					// "IvanovIvan".
					String userName = lastName + firstName;
					// Id, token and secret come from the access token, not from the response body.
					String userId = accessToken.userId;
					String token = accessToken.accessToken;
					String secret = accessToken.secret;
					loginSuccess(userName, userId, token, secret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VKError vkError) {
				dialog.dismiss();
			}

			@Override
			public void attemptFailed(VKRequest vkRequest, int attemptNumber, int totalAttempts) {
				dialog.dismiss();
			}
		});
	}

	private void loginSuccess(String userName, String userId, String token, String secret) {
		Log.d(TAG, "vk userName=" + userName);
		Log.d(TAG, "vk userId=" + userId);

		// The account is typed "type.vk" and made current before the cached details are filled in.
		Account account = new Account();
		account.setType("type.vk");
		AccountManager.setCurrentAccount(account);

		BlackDialogAccount blackDialogAccount = new BlackDialogAccount();
		blackDialogAccount.account = account;
		blackDialogAccount.userName = userName;
		blackDialogAccount.userId = userId;
		blackDialogAccount.token = token;
		blackDialogAccount.secret = secret;
		DataCache.getInstance().blackDialogAccount = blackDialogAccount;

		// The start flow passes type, name, id, token and secret in that order with code 1 to the
		// billing callback. The other flows need the context to implement IPageManager; they
		// forward to BlackDialogPage and then clear the page stack.
		if (loginType == TYPE_START) {
			String action = "action.login";
			String[] datas = {blackDialogAccount.account.getType(), blackDialogAccount.userName, blackDialogAccount.userId, blackDialogAccount.token, blackDialogAccount.secret};
			DataCache.getInstance().importParams.billingCallback.onCallback(1, action, datas);
		} else {
			((IPageManager) getContext()).forward(BlackDialogPage.class);
			((IPageManager) getContext()).clearAllPageStack();

		}
	}

}
