/*
 * Runs the same two-step email binding as BindEmailPage: the captcha button checks the address and
 * asks for a code, a successful send shows the code field and bind button, and the bind request
 * pairs that code with the same email. Replies reach onHttpResult, which tells the two requests
 * apart by the stored session fields. Unlike BindEmailPage, a successful bind only returns to the
 * previous page and raises no billing callback.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.session.abroad.BindEmailSendSessionAbroad;
import com.cyrorel.session.abroad.BindEmailSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.Res;

public class BindEmailPage2 extends AbstractDialogPage
		implements
			View.OnClickListener,
			OnHttpResultListener
{
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;

	private EditText inputEmail;

	private Button buttonCaptcha;

	private EditText inputCaptcha;

	private Button button;

	/**
	 * Captured when the code is requested and sent again with the captcha, so both requests use
	 * one address.
	 */
	private String email;
	private String captcha;

	/**
	 * Compared by equals in onHttpResult to route each reply to its step.
	 */
	private HttpSession bindEmailSendSession;
	private HttpSession bindEmailSession;

	private ButtonCountDown buttonCountDown;

	@Override
	public int createLayoutId()
	{
		return Res.getLayoutId("bind_email_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("bind_email_title"));

		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);

		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);

		inputEmail = (EditText) findViewById(Res.getViewId("bind_email_input"));
		inputEmail.setHint(Res.getString("bind_email_input"));
		buttonCaptcha = (Button) findViewById(Res
				.getViewId("bind_email_button_captcha"));
		buttonCaptcha.setText(Res.getString("bind_button_captcha"));
		buttonCaptcha.setOnClickListener(this);

		inputCaptcha = (EditText) findViewById(Res
				.getViewId("bind_email_input_captcha"));
		inputCaptcha.setHint(Res.getString("bind_input_captcha"));
		button = (Button) findViewById(Res.getViewId("bind_email_button"));
		button.setText(Res.getString("bind_button"));
		button.setOnClickListener(this);
		// Only the email step is visible at first.
		inputCaptcha.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		buttonCountDown = new ButtonCountDown(buttonCaptcha);
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(buttonBack))
		{
			getPageManager().backward();
		}
		else if (v.equals(buttonClose))
		{
			// Close ends the activity outright instead of going back.
			getActivity().finish();
		}
		else if (v.equals(buttonCaptcha))
		{
			email = inputEmail.getText().toString();
			// An empty or malformed address shows an alert and stops before any request.
			if (TextUtils.isEmpty(email))
			{
				MyAlertDialog.show(getContext(),
						Res.getString("bind_email_input"));
				return;
			}
			else if (!BillingStringUtil.isValidEmail(email))
			{
				MyAlertDialog.show(getContext(),
						Res.getString("account_invalid_email"));
				return;
			}
			requestBindEmailSend();
		}
		else if (v.equals(button))
		{
			// Only the captcha is read here; the address stays as captured in the send step.
			captcha = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captcha))
			{
				MyAlertDialog.show(getContext(),
						Res.getString("bind_input_captcha"));
				return;
			}
			requestBindEmail();
		}
	}

	private void requestBindEmailSend()
	{
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(),
				new LoginHttpApp.RequestHttpSesssionListener()
				{
					@Override
					public HttpSession getRequestHttpSesssion()
					{
						bindEmailSendSession = new BindEmailSendSessionAbroad(
								email);
						return bindEmailSendSession;
					}
				});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	private void requestBindEmail()
	{
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(),
				new LoginHttpApp.RequestHttpSesssionListener()
				{
					@Override
					public HttpSession getRequestHttpSesssion()
					{
						// The session is created when LoginHttpApp asks for it, using the email
						// and captcha fields at that moment.
						bindEmailSession = new BindEmailSessionAbroad(
								email, captcha);
						return bindEmailSession;
					}
				});
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult)
	{
		// Failed HTTP results, and replies matching neither stored session, are ignored.
		if (httpResult.isSuccess())
		{
			HttpSession session = httpResult.getHttpSession();
			if (session.equals(bindEmailSendSession))
			{
				String responseString = (String) session.getResponseData();
				BaseJsonResponse response = new BaseJsonResponse(
						responseString);
				if (response.getCode() == 1)
				{
					Toast.makeText(getContext(),
							Res.getString("bind_send_ok"), Toast.LENGTH_SHORT)
							.show();
					// A successful send locks the email input, starts the captcha button's
					// countdown with 60 and shows the code field and bind button.
					inputEmail.setEnabled(false);
					buttonCountDown.start(60);
					inputCaptcha.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
				}
				else
				{
					Toast.makeText(getContext(),
							response.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			else if (session.equals(bindEmailSession))
			{
				String responseString = (String) session.getResponseData();
				BaseJsonResponse response = new BaseJsonResponse(
						responseString);
				// Code 1 means the bind succeeded; otherwise the server message is shown as a
				// toast and the user stays on this page to try again.
				if (response.getCode() == 1)
				{
					getPageManager().backward();
				}
				else
				{
					Toast.makeText(getContext(),
							response.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

}
