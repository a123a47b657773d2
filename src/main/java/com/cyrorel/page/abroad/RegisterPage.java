/*
 * Shows the account registration dialog: it collects an account and password, validates them by
 * billing version, sends a registration request and, on success, saves the account and moves to
 * BlackDialogPage. For the three Google-family billing versions, onCreate first asks the server
 * for an account name unless the static userName already holds one. A single HttpApp sends both
 * sessions, and onHttpResult tells the replies apart by comparing the returned session with the
 * registerSquenceSession and registerCommonSession fields. The registration request is sent only
 * once GoogleAdId reports completion.
 */
package com.cyrorel.page.abroad;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.TextViewProtocol;
import com.cyrorel.session.abroad.RegisterCommonSessionAbroad;
import com.cyrorel.session.abroad.RegisterSquenceSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.RegisterSquenceResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.Res;

public class RegisterPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
	/**
	 * 服务器下发 注册用户名
	 */
	private static String userName; 
	
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	private EditText inputAccount;
	private EditText inputPwd;
	private View buttonDelete;
	private TextView buttonProtocol;
	private Button buttonRegister;
	
	private HttpApp httpApp;
	private HttpSession registerSquenceSession;
	private HttpSession registerCommonSession;
	
	private String accountString;
	private String pwdString;
	
	@Override
	public int createLayoutId() {
		return Res.getLayoutId("register_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("register_title"));

		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);

		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);

		inputAccount = (EditText) findViewById(Res.getViewId("register_input_account"));
		inputAccount.setHint(Res.getString("register_input_account"));

		inputPwd = (EditText) findViewById(Res.getViewId("register_input_pwd"));
		inputPwd.setHint(Res.getString("register_input_pwd"));
		inputPwd.setTypeface(Typeface.SANS_SERIF);

		buttonDelete = findViewById(Res.getViewId("register_input_button_delete"));
		buttonDelete.setOnClickListener(this);
		
		buttonProtocol = (TextView) findViewById(Res.getViewId("register_button_protocol"));
		
		buttonRegister=(Button)findViewById(Res.getViewId("register_button_register"));
		buttonRegister.setOnClickListener(this);
		buttonRegister.setText(Res.getString("register_button"));
	
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
		
		// The protocol link is hidden only when one of the two listed game ids runs a
		// Google-family billing version; in every other case it is shown and wired through
		// TextViewProtocol.
		if(DataCache.getInstance().gameId.equals("54") || DataCache.getInstance().gameId.equals("44")){
			switch(DataCache.getInstance().billingVersion){
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					buttonProtocol.setVisibility(View.GONE);
					break;
				default:
					buttonProtocol.setVisibility(View.VISIBLE);
					TextViewProtocol.setProtocol(getPageManager(), buttonProtocol);
					break;
			}
		}else{
			buttonProtocol.setVisibility(View.VISIBLE);
			TextViewProtocol.setProtocol(getPageManager(), buttonProtocol);
		}
		
		// Only Google-family versions prefill a server-issued name; a name cached from an earlier
		// page is reused, so reopening the page sends no second request.
		switch(DataCache.getInstance().billingVersion){
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
				if(userName ==null){
					registerSquenceSession = new RegisterSquenceSessionAbroad();
					httpApp.request(registerSquenceSession);
				}else{
					inputAccount.setText(userName);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Close ends the whole activity and reports to the game's billing callback with code 0 and
		// the "action.login" action.
		if (v.equals(buttonClose)) {
			getActivity().finish();
			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
		} else if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonDelete)) {
			inputAccount.setText("");
		} else if (v.equals(buttonRegister)) {
			accountString=inputAccount.getText().toString();
			if(TextUtils.isEmpty(accountString)){
				MyAlertDialog.show(getContext(), Res.getString("register_input_account"));
				return;
			}
			
			pwdString=inputPwd.getText().toString();
			if(TextUtils.isEmpty(pwdString)){
				MyAlertDialog.show(getContext(), Res.getString("register_input_pwd"));
				return;
			}
			
			switch(DataCache.getInstance().billingVersion){
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
			case DEFAULT:
				//对于使用谷歌用户来说，该用户名就是由SDK下发的用户名
				if(!accountString.equals(userName)){
					if(!AccountCheck.checkAccount(getContext(), accountString)){
						return;
					}
				}
				break;
			default:
				if(!BillingStringUtil.isValidEmail(accountString)){
					MyAlertDialog.show(getContext(), Res.getString("account_invalid_email"));
					return;
				}else if(accountString.length() < 6 || accountString.length()>50){
					MyAlertDialog.show(getContext(), Res.getString("account_invalid_length"));
					return;
				}
				break;
			}
			
			// The password is passed as both password and confirmation because this page has only
			// one password field.
			if(AccountCheck.checkPwd(getContext(), accountString, pwdString, pwdString)){
				new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
					@Override
					public void onComplete() {
						// The third argument flags, ignoring case, whether the account is the
						// server-issued name; accountString and pwdString are read when the
						// callback runs.
						registerCommonSession = new RegisterCommonSessionAbroad(accountString,pwdString, accountString.equalsIgnoreCase(userName));
						httpApp.request(registerCommonSession);
						
					}
				});
				
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if(httpResult.isSuccess()){
			HttpSession httpSession=httpResult.getHttpSession();
			String responseString=(String) httpSession.getResponseData();
			if(httpSession.equals(registerSquenceSession)){
				RegisterSquenceResponse response =new RegisterSquenceResponse(responseString);
				// A code of 1 means success; any other code on the sequence reply is ignored and
				// the field stays empty.
				if(response.getCode() == 1){
					userName =response.getAccount();
					inputAccount.setText(userName);
				}
			}else if(httpSession.equals(registerCommonSession)){
				BaseJsonResponse response=new BaseJsonResponse(responseString);
				if(response.getCode() == 1){
					// Exact comparison: only a registration under the unchanged issued name clears
					// the cache, so the next registration fetches a fresh name.
					if(accountString.equals(userName)){
						userName=null;
					}
					Account currentAccount=new Account();
					currentAccount.setAccount(accountString);
					currentAccount.setPwd(pwdString);
					// Saved as "type.common", the type UserCenterPage checks to offer email
					// binding and password change.
					currentAccount.setType("type.common");
					AccountManager.setAccount(currentAccount);
					
					// Hands the new account to BlackDialogPage, with isRegister "1" marking that
					// it came from registration.
					DataCache.getInstance().blackDialogAccount=new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account=currentAccount;
					DataCache.getInstance().blackDialogAccount.isRegister="1";
					
		
					getPageManager().forward(BlackDialogPage.class);
					getPageManager().clearAllPageStack();
				}else{
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
