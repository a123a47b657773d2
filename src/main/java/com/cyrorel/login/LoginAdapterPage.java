/*
 * Entry dialog page that first asks for external-storage write permission and then routes to a
 * login page according to the state page argument. With permission granted, STATE_LOGIN opens
 * LoginMainPage when there is no current account or the account is VK outside RU, and
 * LoginAutoPage otherwise. STATE_LOGIN_CHANGE opens LoginChangePage for the three butterfly
 * billing versions and LoginMainPage for the rest. A refusal steps back a page.
 */
package com.cyrorel.login;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.util.PermissionRequest;

public class LoginAdapterPage extends AbstractEmptyDialogPage {

	private static final String TAG = "@CyroRel." + LoginAdapterPage.class.getSimpleName();

	// state
	public static final String STATE = "state";
	// state_value
	public static final byte STATE_LOGIN = 1;
	public static final byte STATE_LOGIN_CHANGE = 2;

	/**
	 * Stays 0 when the argument is missing; 0 matches neither state, so a granted permission then
	 * opens no page.
	 */
	private int state;
	private PermissionRequest permissionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getPageArgs() != null && getPageArgs().containsKey(STATE)) {
			state = getPageArgs().getInt(STATE);
		}

		permissionRequest = new PermissionRequest(getActivity());
		// 10000 is the request code, and the callback fires only after onRequestPermissionsResult
		// passes the results on to permissionRequest.
		permissionRequest.startRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10000, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean isAllow) {
				if (isAllow) {
					if (LoginAdapterPage.this.state == STATE_LOGIN) {
						login();
					} else if (LoginAdapterPage.this.state == STATE_LOGIN_CHANGE) {
						loginChange();
					}
				} else {
					getPageManager().backward();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionRequest.onResponse(requestCode, permissions, grantResults);
	}

	private void login() {
		// Accounts are reloaded from storage first, because the current account decides the route.
		AccountManager.initAccountManager(getContext());
		Account account = AccountManager.getCurrentAccount();
		if (account == null) {
			Log.d(TAG, "current account is null");
			getPageManager().forward(LoginMainPage.class, false);
		} else {
			// The country is taken from the activity's resource configuration, not from
			// DataCache.locale.
			if (account.getType().equals("type.vk") && !getActivity().getResources().getConfiguration().locale.getCountry().equals("RU")) {
				getPageManager().forward(LoginMainPage.class, false);
			} else {
				getPageManager().forward(LoginAutoPage.class, false);
			}
		}
	}

	private void loginChange() {
		AccountManager.initAccountManager(getContext());
		switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_MORE_PAYMENT:
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
				getPageManager().forward(LoginChangePage.class, false);
				break;
			default:
				getPageManager().forward(LoginMainPage.class, false);
				break;
		}
	}

}
