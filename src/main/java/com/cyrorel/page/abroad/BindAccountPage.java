/*
 * Lets the signed-in user attach an account name and password to their current account. A click on
 * the bind button checks the input by billing version, then LoginHttpApp builds a bind session
 * chosen by the current account type. Replies come to onHttpResult, which matches them against the
 * stored session. On success the current Account takes the new credentials, the old and new pairs
 * go to the billing callback, and the flow moves to BlackDialogPage.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.TextViewProtocol;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.abroad.BindAccountThirdSessionAbroad;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.Res;
import com.cyrorel.utils.ResUtil;

public class BindAccountPage extends AbstractDialogPage
		implements
			View.OnClickListener,
			OnHttpResultListener
{
	private EditText inputAccount;

	private EditText inputPwd;

	private TextView textOrder;

	private TextView buttonProtocol;// 用户协议

	private Button button;

	/**
	 * Read from the inputs on each bind click; the session factory and the success path both use
	 * these fields, so they hold what was last validated.
	 */
	private String accountString;

	private String pwdString;

	/**
	 * Kept so onHttpResult can tell the bind reply apart from any other session result sent to
	 * this listener.
	 */
	private HttpSession bindAccountSession;

	private View buttonClose;

	@Override
	public int createLayoutId()
	{
		return Res.getLayoutId("bind_account_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);

		try
		{
			// Any exception here is swallowed, so a missing logo view or drawable leaves the page
			// without a logo instead of failing onCreate.
			ImageView imageLogo = (ImageView) findViewById(Res
					.getViewId("bind_account_image_logo"));
			imageLogo.setImageResource(ResUtil.getDrawableId(Res.getPrefix()
					+ "logo"));
		}
		catch (Exception e)
		{
		}

		inputAccount = (EditText) findViewById(Res
				.getViewId("bind_account_input_account"));
		inputAccount.setHint(Res.getString("bind_account_input_account"));

		inputPwd = (EditText) findViewById(Res
				.getViewId("bind_account_input_pwd"));
		inputPwd.setHint(Res.getString("bind_account_input_pwd"));
		textOrder = (TextView) findViewById(Res.getViewId("bind_text_order"));
		textOrder.setText(Res.getString("bind_account_order_text"));
		buttonProtocol = (TextView) findViewById(Res
				.getViewId("bind_button_protocol"));
		TextViewProtocol.setProtocol(getPageManager(), buttonProtocol);

		button = (Button) findViewById(Res.getViewId("bind_account_button"));
		button.setText(Res.getString("bind_account_button"));
		button.setOnClickListener(this);

		// For game ids "54" and "44" the protocol link is hidden on the three Google-related
		// billing versions; every other game always shows it.
		if ((DataCache.getInstance().gameId).equals("54")
				|| (DataCache.getInstance().gameId).equals("44"))
		{
			switch (DataCache.getInstance().billingVersion)
			{
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					buttonProtocol.setVisibility(View.GONE);
					break;
				default:
					buttonProtocol.setVisibility(View.VISIBLE);
					TextViewProtocol.setProtocol(getPageManager(),
							buttonProtocol);
					break;
			}
		}
		else
		{
			buttonProtocol.setVisibility(View.VISIBLE);
			TextViewProtocol.setProtocol(getPageManager(),
					buttonProtocol);
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(buttonClose))
		{
			// Close ends the whole activity rather than stepping back a page.
			getActivity().finish();
		}
		else if (v.equals(button))
		{
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString))
			{
				MyAlertDialog.show(getContext(),
						Res.getString("bind_account_input_account"));
				return;
			}
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString))
			{
				MyAlertDialog.show(getContext(),
						Res.getString("bind_account_input_pwd"));
				return;
			}
			// Account rules depend on billing version: Google versions defer to
			// AccountCheck.checkAccount, others need a valid email of 6 to 50 characters.
			boolean isValid = false;
			switch (DataCache.getInstance().billingVersion)
			{
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					// 谷歌版本的账号验证
					isValid = AccountCheck.checkAccount(getContext(), accountString);
					if (isValid)
						break;
					// A failed Google-version account check stops here, and this method shows no
					// dialog of its own.
					return;
				default:
					if (!BillingStringUtil.isValidEmail(accountString))
					{
						MyAlertDialog.show(getContext(),
								Res.getString("account_invalid_email"));
						return;
					}
					if (accountString.length() < 6
							|| accountString.length() > 50)
					{
						MyAlertDialog
								.show(getContext(),
										Res.getString("account_invalid_length"));
						return;
					}
					break;
			}
			// The single password field is passed as both password arguments; nothing is sent
			// unless this check passes.
			isValid = AccountCheck.checkPwd(getContext(), accountString, pwdString, pwdString);
			if (isValid)
			{
				LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(),
						new LoginHttpApp.RequestHttpSesssionListener()
						{
							@Override
							public HttpSession getRequestHttpSesssion()
							{
								// The session is built when LoginHttpApp asks for it:
								// "type.common" and "type.random" accounts use
								// BindAccountSessionAbroad, and any other type uses the
								// third-party variant.
								String currentType = AccountManager
										.getCurrentAccount().getType();
								if (currentType
										.equals("type.common")
										|| currentType
												.equals("type.random"))
								{
									bindAccountSession = new BindAccountSessionAbroad(
											accountString, pwdString);
								}
								else
								{
									bindAccountSession = new BindAccountThirdSessionAbroad(
											accountString, pwdString);
								}
								return bindAccountSession;
							}
						});
				loginHttpApp.setOnHttpResultListener(this);
				loginHttpApp.request();
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult)
	{
		// Failed HTTP results are dropped without any message to the user.
		if (httpResult.isSuccess())
		{
			HttpSession session = httpResult.getHttpSession();
			String responseString = (String) session.getResponseData();
			if (session.equals(bindAccountSession))
			{
				BaseJsonResponse response = new BaseJsonResponse(
						responseString);
				// Code 1 means the bind succeeded; any other code shows the server's message and
				// leaves the account unchanged.
				if (response.getCode() == 1)
				{
					// 绑定成功
					Account account = AccountManager.getCurrentAccount();
					// The old credentials are read before the Account is overwritten, because
					// bindSuccess reports both the old and the new pair.
					String oldAccountString = account.getAccount();
					String oldPwdString = account.getPwd();
					account.setAccount(accountString);
					account.setPwd(pwdString);
					AccountManager.setBindAccount(account);
					bindSuccess(oldAccountString, oldPwdString);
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

	protected void bindSuccess(String oldAccountString, String oldPwdString)
	{
		// Reads back the account stored by onHttpResult, so accountString and pwdString here are
		// the newly bound credentials.
		Account account = AccountManager.getCurrentAccount();
		String accountString = account.getAccount();
		String pwdString = account.getPwd();
		// The callback gets the new account, new password, old account and old password in that
		// order; PWD_MD5 sends both passwords MD5-hashed, and any other callback type gets no
		// callback.
		if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL)
		{
			String action = "action.bind.account";
			String[] messages = {accountString, pwdString, oldAccountString, oldPwdString};
			DataCache.getInstance().importParams.billingCallback.onCallback(
					1, action,
					messages);
		}
		else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5)
		{
			String action = "action.bind.account";
			String[] messages = {accountString,
					BillingEncode.MD5(pwdString), oldAccountString ,
					BillingEncode.MD5(oldPwdString)};
			DataCache.getInstance().importParams.billingCallback.onCallback(
					1, action,
					messages);
		}
		// The updated account reaches BlackDialogPage through DataCache before the forward, and
		// the page stack is cleared after it.
		DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
		DataCache.getInstance().blackDialogAccount.account = account;
		getPageManager().forward(BlackDialogPage.class);
		getPageManager().clearAllPageStack();
	}

}
