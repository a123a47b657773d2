/*
 * Changes the password of the account returned by AccountManager.getCurrentAccount. onClick checks
 * the three inputs in order and stops at the first problem, then requestModifyPwd sends the old
 * and new passwords through a LoginHttpApp. On a success reply, onHttpResult stores the new
 * password in the saved account, goes back a page, and reports "action.modify.pwd" to the
 * user-center billing callback. The new password is sent as entered or as its MD5, depending on
 * DataCache's callback type. Back returns to the previous page, while close finishes the whole
 * activity.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ModifyPwdSessionAbroad;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.ModifyPwdResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.Res;

public class ModifyPwdPage extends AbstractDialogPage implements
		OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	private TextView textAccount;
	private EditText inputOldPwd;
	private EditText inputNewPwd1;
	private EditText inputNewPwd2;
	private Button button;

	private HttpSession modifyPwdSession;

	/**
	 * Kept in fields because the request is built later, inside the listener, and onHttpResult
	 * stores pwdString once the server accepts it.
	 */
	private String oldPwd;
	private String pwdString;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("modify_pwd_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("modify_pwd_title"));

		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);

		textAccount = (TextView) findViewById(Res.getViewId("modify_pwd_text_account"));
		textAccount.setText(Res.getString("modify_pwd_text_account")
				+ AccountManager.getCurrentAccount().getAccount());

		inputOldPwd = (EditText) findViewById(Res
				.getViewId("modify_pwd_input_old_pwd"));
		inputOldPwd.setHint(Res.getString("modify_pwd_input_old_pwd"));

		inputNewPwd1 = (EditText) findViewById(Res
				.getViewId("modify_pwd_input_new_pwd1"));
		inputNewPwd1.setHint(Res.getString("modify_pwd_input_new_pwd1"));

		inputNewPwd2 = (EditText) findViewById(Res
				.getViewId("modify_pwd_input_new_pwd2"));
		inputNewPwd2.setHint(Res.getString("modify_pwd_input_new_pwd2"));

		button = (Button) findViewById(Res.getViewId("modify_pwd_button"));
		button.setText(Res.getString("modify_pwd_button"));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonBack)) {
			getPageManager().backward();
		} else if(view.equals(buttonClose)){
			getActivity().finish();
		}else if (view.equals(button)) {
			oldPwd = inputOldPwd.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				MyAlertDialog.show(getContext(),
						Res.getString("modify_pwd_input_old_pwd"));
				return;
			}

			pwdString = inputNewPwd1.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyAlertDialog.show(getContext(),
						Res.getString("modify_pwd_input_new_pwd1"));
				return;
			}

			String pwdString2 = inputNewPwd2.getText().toString();
			if (TextUtils.isEmpty(pwdString2)) {
				MyAlertDialog.show(getContext(),
						Res.getString("modify_pwd_input_new_pwd2"));
				return;
			}

			// AccountCheck.checkPwd gets the account name and both new entries; only when it
			// passes is the new password compared with the old one. For example, old "abc123" and
			// new "abc123" is refused with pwd_invalid_same_old.
			boolean isValid = AccountCheck.checkPwd(getContext(),
					AccountManager.getCurrentAccount().getAccount(),
					pwdString, pwdString2);
			if (isValid) {
				if (pwdString.equals(oldPwd)) {
					MyAlertDialog.show(getContext(),
							Res.getString("pwd_invalid_same_old"));
					return;
				}
				requestModifyPwd();
			}
		}
	}

	private void requestModifyPwd() {
		// The session is built only when LoginHttpApp asks for it. The field keeps the last
		// session built so onHttpResult can recognise its reply.
		LoginHttpApp httpApp = new LoginHttpApp(getContext(),
				new LoginHttpApp.RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						modifyPwdSession = new ModifyPwdSessionAbroad(oldPwd, pwdString);
						return modifyPwdSession;
					}
				});
		httpApp.setOnHttpResultListener(this);
		httpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(modifyPwdSession)) {
				ModifyPwdResponse response = new ModifyPwdResponse(responseString);
				// Code 1 means the change was accepted. The locally saved account is updated
				// before the callback so the stored password matches what the host is told.
				if (response.getCode() == 1) {
					// 账号信息修改成功
					Account account = AccountManager.getCurrentAccount();
					account.setPwd(pwdString);
					AccountManager.setAccount(account);
					getPageManager().backward();
					
					String callbackAction = "action.modify.pwd";
					// Callback types other than NORMAL and PWD_MD5 skip the callback entirely,
					// though the account is still updated.
					if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
						DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, callbackAction,
								new String[] { pwdString });
					} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
						DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, callbackAction,
								new String[] { BillingEncode.MD5(pwdString) });
					}
					
					Toast.makeText(getContext(),
							Res.getString("modify_pwd_ok"), Toast.LENGTH_SHORT)
							.show();
				} else {
					// A non-empty error message from the server is preferred; otherwise the
					// generic message is shown.
					if (!TextUtils.isEmpty(response.getErrorMsg())) {
						Toast.makeText(getContext(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

}
