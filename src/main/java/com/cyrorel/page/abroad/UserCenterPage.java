/*
 * User-center menu whose rows depend on the current account type and, for some types, on a
 * user-info reply. onCreate sets isBindAccount and isThirdBindEmail, then either builds the list
 * at once or requests user info; a successful reply builds it in onHttpResult. setAdapter rebuilds
 * userCenterTypes and the row data in matching order, and onItemClick maps a position back to its
 * type. Customer service is always the last row.
 */
package com.cyrorel.page.abroad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.session.abroad.UserInfoSessionAbroad;
import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.Res;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {
	public static final int BIND_ACCOUNT = 1;
	public static final int BIND_EMAIL = 2;
	public static final int MODIFY_PASSWORD = 3;
	public static final int CUSTOM_SERVICE = 4;
	/**
	 * True only when the device locale's country is TH or AR and the account is neither random nor
	 * common on a non-Google-family billing version.
	 */
	private Boolean isThirdBindEmail = false;
	
	private TextView textTitle;
	private View buttonClose;
	private ListView listView;
	private UserCenterAdapter adapter;
	private List<UserCenterAdapter.AdapterData> data;
	private List<Integer> userCenterTypes;
	
	private HttpSession userInfoSession;
	
	private UserInfoResponse userInfoResponse;
	//当绑定当前游戏所有账户之后 隐藏首页前账户绑定按钮
	private Boolean isBindAccount = true;
	
	@Override
	public int createLayoutId() {
		return Res.getLayoutId("user_center_activity");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(Res.getString("user_center_title"));
		
		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setOnClickListener(this);
		
		listView = (ListView) findViewById(Res.getViewId("user_center_list_view"));
		listView.setOnItemClickListener(this);

		userCenterTypes = new ArrayList<Integer>();

		String lang=getActivity().getResources().getConfiguration().locale.getCountry();
		if(lang.equals("TH")||lang.equals("AR")){
			isThirdBindEmail = true;
		}else{
			isThirdBindEmail = false;
		}

		// A random account builds the list without a request, and a common account always requests
		// user info first. Any other type depends on the billing version.
		String accountType = AccountManager.getCurrentAccount().getType();
		if(accountType.equals("type.random")){
			isBindAccount = false;
			setAdapter();
		}else if(accountType.equals("type.common")){
			isBindAccount = true;
			requestUserInfo();
		}else{
			// Google-family versions force isThirdBindEmail false, so these accounts get no email
			// row but may get a bind-account row once the reply shows no alias.
			switch(DataCache.getInstance().billingVersion){
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					isBindAccount =true;
					isThirdBindEmail =false;
					requestUserInfo();
					break;
				default:
					isBindAccount = false;
					if(isThirdBindEmail){
						requestUserInfo();
					}else{
						setAdapter();
					}
					break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			getActivity().finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = userCenterTypes.get(position);
		switch (type) {
			case BIND_ACCOUNT:
				getPageManager().forward(BindAccountPage2.class);
				break;
			case BIND_EMAIL:
				// The bind-email page opens only after user info has loaded and shows no bound
				// email; otherwise the tap does nothing.
				if (userInfoResponse != null && !userInfoResponse.isEmailBound()) {
					getPageManager().forward(BindEmailPage.class);
				}
				break;
			case MODIFY_PASSWORD:

				// With no user info loaded the tap does nothing. Without a bound email, a warning
				// dialog is shown whose button still opens the change-password page.
				if(userInfoResponse != null) {
					if(userInfoResponse.isEmailBound()) {
						getPageManager().forward(ModifyPwdPage.class);
					}else {
						MyAlertDialog.show(getContext(), Res.getString("user_center_error_not_bind"),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								getPageManager().forward(ModifyPwdPage.class);
							}
						});
					}
				}
				break;
			case CUSTOM_SERVICE:
				getPageManager().forward(ServicePage.class);
				break;
		}
	}
	
	private void requestUserInfo() {
		// LoginHttpApp asks this listener for the session to send; each new session is stored in
		// userInfoSession so onHttpResult can recognise its reply.
		LoginHttpApp loginHttpApp = new LoginHttpApp(getContext(), new LoginHttpApp.RequestHttpSesssionListener() {
			@Override
			public HttpSession getRequestHttpSesssion() {
				userInfoSession = new UserInfoSessionAbroad();
				return userInfoSession;
			}
		});
		
		loginHttpApp.setOnHttpResultListener(this);
		loginHttpApp.request();
	}
	
	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(userInfoSession)) {
				UserInfoResponse response = new UserInfoResponse(responseString);
				// On any code other than 1 only a toast is shown, and the list is not built from
				// this reply.
				if (response.getCode() == 1) {
					userInfoResponse = response;
					// 获取数据后设置数据
					setAdapter();
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void setAdapter() {
		// Example: a common account gets BIND_EMAIL, MODIFY_PASSWORD and CUSTOM_SERVICE, three
		// rows; a third-party account on a non-Google version outside TH or AR gets only
		// CUSTOM_SERVICE.
		userCenterTypes = new ArrayList<Integer>();
		if (AccountManager.getCurrentAccount().getType().equals("type.random")) {
			userCenterTypes.add(BIND_ACCOUNT);
		}else if(AccountManager.getCurrentAccount().getType().equals("type.common")){
			userCenterTypes.add(BIND_EMAIL);
			userCenterTypes.add(MODIFY_PASSWORD);
		} else {
			if (isThirdBindEmail) {
				userCenterTypes.add(BIND_EMAIL);
			}
			if (userInfoResponse != null) {
				if (userInfoResponse.getAlias() == null && isBindAccount) {
					userCenterTypes.add(BIND_ACCOUNT);
				}
			}
		}
		userCenterTypes.add(CUSTOM_SERVICE);
		
		data = new ArrayList<UserCenterAdapter.AdapterData>();
		UserCenterAdapter.AdapterData adapterData;
		for (int i = 0; i < userCenterTypes.size(); i++) {
			adapterData = new UserCenterAdapter.AdapterData();
			if (userCenterTypes.get(i) == BIND_ACCOUNT) {
				adapterData.imageId = Res.getDrawableId("icon_update");
				adapterData.textId = Res.getStringId("user_center_text_account");
			} else if (userCenterTypes.get(i) == BIND_EMAIL) {
				adapterData.imageId = Res.getDrawableId("icon_email");
				adapterData.textId = Res.getStringId("user_center_text_email");
				// BIND_EMAIL rows are added only on paths where onCreate requested user info
				// first, so userInfoResponse is set by the time this runs.
				if (userInfoResponse.isEmailBound()) {
					adapterData.text2 = BillingStringUtil.showEmail(userInfoResponse.getEmail());
				} else {
					adapterData.text2 = Res.getString("bind_text_not_bind");
				}
			} else if (userCenterTypes.get(i) == MODIFY_PASSWORD) {
				adapterData.imageId = Res.getDrawableId("icon_password");
				adapterData.textId = Res.getStringId("modify_pwd_title");
			} else if (userCenterTypes.get(i) == CUSTOM_SERVICE) {
				adapterData.imageId = Res.getDrawableId("icon_service");
				adapterData.textId = Res.getStringId("service_title");
			}
			data.add(adapterData);
		}
		
		adapter = new UserCenterAdapter(data);
		listView.setAdapter(adapter);
	}
	
}
