/*
 * Dialog page that resumes login for the stored current account, chosen by its type. Facebook,
 * Google, Amazon, VK and Twitter each start their provider's login when BillingFunction reports it
 * available, and fall back to LoginMainPage otherwise. Any other type goes straight to
 * BlackDialogPage with the account placed in DataCache, and the page stack is cleared. Activity
 * results go to the provider that matches the current account, and permission results always go to
 * LoginGoogle.
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;

public class LoginAutoPage extends AbstractEmptyDialogPage {

	private static final String TAG = "@CyroRel." + LoginAutoPage.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AccountManager.initAccountManager(getContext());
		// getType is called without a null check; LoginAdapterPage forwards here only after it
		// finds a current account.
		Account account = AccountManager.getCurrentAccount();

		if (account.getType().equals("type.facebook")) {
			Log.d(TAG, "current account is facebook");
			if (BillingFunction.hasLoginFacebook()) {
				LoginFacebook.getInstance().init(getContext());
				LoginFacebook.getInstance().autoLogin();
			} else {
				getPageManager().forward(LoginMainPage.class, false);
			}
		} else if (account.getType().equals("type.google")) {
			Log.d(TAG, "current account is google");
			if (BillingFunction.hasLoginGoogle()) {
				LoginGoogle.getInstance().init(getContext());
				LoginGoogle.getInstance().autoLogin();
			} else {
				getPageManager().forward(LoginMainPage.class, false);
			}
		} else if (account.getType().equals("type.amazon")) {
			Log.d(TAG, "current account is amazon");
			if (BillingFunction.hasLoginAmazon()) {
				// LoginAmazon has no autoLogin, so its full authorize, profile and token chain
				// runs again.
				LoginAmazon.getInstance().init(getContext());
				LoginAmazon.getInstance().login();
			} else {
				getPageManager().forward(LoginMainPage.class, false);
			}
		} else if (account.getType().equals("type.vk")) {
			Log.d(TAG, "current account is vk");
			if (BillingFunction.hasLoginVK()) {
				LoginVK.getInstance().init(getContext());
				LoginVK.getInstance().autoLogin();
			} else {
				getPageManager().forward(LoginMainPage.class, false);
			}
		} else if (account.getType().equals("type.twitter")) {
			Log.d(TAG, "current account is twitter");
			if (BillingFunction.hasLoginTwitter()) {
				LoginTwitter.getInstance().init(getContext());
				LoginTwitter.getInstance().autoLogin();
			} else {
				getPageManager().forward(LoginMainPage.class, false);
			}
		} else {
			// Every other type, such as type.common or type.random, skips provider login and
			// passes the stored account on unchanged.
			DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
			DataCache.getInstance().blackDialogAccount.account = account;
			getPageManager().forward(BlackDialogPage.class);
			getPageManager().clearAllPageStack();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// super is not called, so every permission result goes only to LoginGoogle.
		LoginGoogle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Accounts are reloaded from storage so that the result goes to the provider of the stored
		// current account.
		AccountManager.initAccountManager(getContext());
		Account account = AccountManager.getCurrentAccount();

		if (account.getType().equals("type.facebook")) {
			LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (account.getType().equals("type.google")) {
			LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (account.getType().equals("type.amazon")) {
			// amazon login does not use activity results
		} else if (account.getType().equals("type.vk")) {
			LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (account.getType().equals("type.twitter")) {
			LoginTwitter.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

}
