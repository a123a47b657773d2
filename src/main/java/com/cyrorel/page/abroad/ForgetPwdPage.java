/*
 * Runs a two-step password recovery for an account the user types in. The check button queries
 * which email is bound to that account. If one is bound, a masked form of the address is shown,
 * the input is locked and the send panel appears. The send button then asks the server to mail
 * that address and, on success, forwards to ForgetPwdPage2 with the account. Both requests share
 * one HttpApp, and onHttpResult tells their replies apart by comparing the returned session with
 * the one stored for each request.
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

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.ForgetPwdQueryEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.ForgetPwdQueryEmailResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.Res;

public class ForgetPwdPage extends AbstractDialogPage implements
		OnClickListener, OnHttpResultListener {

	private TextView textTitle;
	private View buttonBack;
	private EditText inputAccount;
	private Button buttonCheck;
	/**
	 * Holds the bound-email text and the send button; hidden until a query confirms a bound email,
	 * so sending cannot start before a successful check.
	 */
	private View layout;
	private TextView textEmailTitle;
	private TextView textEmail;
	private Button button;
	
	private HttpApp httpApp;
	private HttpSession forgetPwdQueryEmailSession;
	private HttpSession forgetPwdSendEmailSession;
	
	/**
	 * Captured when the check button is pressed. It is reused by the send request and passed to
	 * the next page, which is why the input is disabled once the email is found.
	 */
	private String accountString;

	@Override
	public int createLayoutId() {
		return Res.getLayoutId("forget_pwd_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("forget_pwd_title"));

		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);

		inputAccount = (EditText) findViewById(Res
				.getViewId("forget_pwd_input_account"));
		inputAccount.setHint(Res.getString("forget_pwd_input_account"));

		buttonCheck = (Button) findViewById(Res
				.getViewId("forget_pwd_button_check"));
		buttonCheck.setText(Res.getString("forget_pwd_button_check"));
		buttonCheck.setOnClickListener(this);

		layout = findViewById(Res.getViewId("forget_pwd_layout"));
		layout.setVisibility(View.INVISIBLE);

		textEmailTitle = (TextView) findViewById(Res
				.getViewId("forget_pwd_text_title"));
		textEmailTitle.setText(Res.getString("forget_pwd_text_title"));

		textEmail = (TextView) findViewById(Res
				.getViewId("forget_pwd_text_email"));

		button = (Button) findViewById(Res.getViewId("forget_pwd_button"));
		button.setText(Res.getString("forget_pwd_button1"));
		button.setOnClickListener(this);
		
		httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View view) {
		// An empty account reuses the input hint string as the alert message and sends no request.
		if (view.equals(buttonBack)) {
			getPageManager().backward();
		} else if (view.equals(buttonCheck)) {
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyAlertDialog.show(getContext(), Res.getString("forget_pwd_input_account"));
			} else {
				forgetPwdQueryEmailSession = new ForgetPwdQueryEmailSessionAbroad(accountString);
				httpApp.request(forgetPwdQueryEmailSession);
			}
		} else if (view.equals(button)) {
			forgetPwdSendEmailSession = new ForgetPwdSendEmailSessionAbroad(accountString);
			httpApp.request(forgetPwdSendEmailSession);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Only successful HTTP results are processed. A response code of 1 means the server
		// accepted the request; otherwise its message is shown as a toast.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String response = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdQueryEmailSession)) {
				ForgetPwdQueryEmailResponse queryResponse = new ForgetPwdQueryEmailResponse(response);
				if (queryResponse.getCode() == 1) {
					// An account with no bound email cannot be recovered, so only a toast is shown
					// and the form stays editable.
					if (!queryResponse.isBind()) {
						Toast.makeText(getContext(), Res.getString("forget_pwd_error_can_not_use"), Toast.LENGTH_SHORT).show();
					} else {
						textEmail.setText(BillingStringUtil.showEmail(queryResponse.getEmail()));
						inputAccount.setEnabled(false);
						buttonCheck.setVisibility(View.INVISIBLE);
						layout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(getContext(), queryResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdSendEmailSession)) {
				BaseJsonResponse sendEmailResponse = new BaseJsonResponse(response);
				if (sendEmailResponse.getCode() == 1) {
					Toast.makeText(getContext(), Res.getString("forget_pwd_send_ok"), Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					// The account travels under the key "account" so ForgetPwdPage2 can continue
					// the recovery for the same account.
					bundle.putString("account", accountString);
					getPageManager().forward(ForgetPwdPage2.class, bundle);
				} else {
					Toast.makeText(getContext(), sendEmailResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
