/*
 * Sends a caller-supplied HTTP session behind an automatic login. request() logs in first while
 * the static sessionId is unset. onHttpResult then sends the business session, and it redoes the
 * login when that session answers with code 211002 or 211003. Only a final non-expired answer or a
 * failed request reaches the outer listener, and the progress dialog stays open across the chained
 * calls until it is dismissed explicitly.
 */
package com.cyrorel.session.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.abroad.BillingLoginThirdSessionAbroad;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.BillingLoginResponse;
import com.cyrorel.session.response.BillingLoginThirdResponse;
import com.cyrorel.util.Res;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpApp implements OnHttpResultListener {
	
	private final static String TAG = "@CyroRel." + LoginHttpApp.class.getSimpleName();

	private Context							context;
	private HttpApp							httpApp;
	private HttpSession						loginSession;
	private HttpSession						requestSession;
	private RequestHttpSesssionListener		requestHttpSesssionListener;
	
	private OnHttpResultListener			onHttpResultListener;
	
	/**
	 * Static, so it is shared by every LoginHttpApp instance; once any login or session response
	 * sets it, later request() calls skip the login step.
	 */
	public static String					sessionId;

	public LoginHttpApp(Context context, RequestHttpSesssionListener requestHttpSesssionListener) {
		this.context = context;
		this.requestHttpSesssionListener = requestHttpSesssionListener;
	}

	/**
	 * 设置请求结果监听器
	 * 
	 * @param listener
	 */
	public void setOnHttpResultListener(OnHttpResultListener listener) {
		onHttpResultListener = listener;
	}
	
	private Context getContext(){
		return context;
	}

	/**
	 * 网络请求
	 */
	public void request() {
		if (httpApp == null) {
			httpApp = new HttpApp(context);
			httpApp.setOnHttpResultListener(this);
		}
		if (sessionId == null) {
			createLoginSession();
			// Auto-dismiss is off so the dialog stays open through the login answer; onHttpResult
			// then either starts the business request or calls dialogDismiss itself.
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(loginSession);
		} else {
			// A fresh session is taken from the listener on each call and kept, so onHttpResult
			// can tell its response apart from the login one.
			requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(requestSession);
		}
	}

	private void createLoginSession() {
		String account = AccountManager.getCurrentAccount().getAccount();
		String pwd = AccountManager.getCurrentAccount().getPwd();
		String type=AccountManager.getCurrentAccount().getType();
		Log.d(TAG,"accountString="+account+",type="+type);
		// Account types type.common and type.random log in with account and password; any other
		// type uses the third-party login session.
		if (type.equals("type.common")||type.equals("type.random")) {
			loginSession = new BillingLoginSessionAbroad(account, pwd);
		}else {
			loginSession = new BillingLoginThirdSessionAbroad();
		}
		
	}
	

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String json = (String) httpSession.getResponseData();
			if (httpSession.equals(loginSession)) {
				BaseJsonResponse baseJSONResponse = new BaseJsonResponse(json);
				if (baseJSONResponse.getCode() == 1) {
					// The type is read again here so the parser matches the kind of login session
					// createLoginSession built.
					String type=AccountManager.getCurrentAccount().getType();
					if (type.equals("type.common")||type.equals("type.random")) {
						BillingLoginResponse response = new BillingLoginResponse(json);
						sessionId = response.getSessionId();
					}else {
						BillingLoginThirdResponse response = new BillingLoginThirdResponse(json);
						sessionId = response.getSessionId();
					}
					if (!TextUtils.isEmpty(sessionId)) {
						// 成功登录后创建session请求
						requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
						// Auto-dismiss is turned on for this request because nothing is chained
						// after it unless the session turns out expired.
						httpApp.setDialogAutoDismiss(true);
						httpApp.request(requestSession);
					} else {
						httpApp.dialogDismiss();
						Toast.makeText(getContext(),
								Res.getString("login_fail"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(),
							baseJSONResponse.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (httpSession.equals(requestSession)) {
				BaseSessionResponse baseSessionResponse = new BaseSessionResponse(json);
				if (baseSessionResponse.getSessionId() != null) {
					sessionId = baseSessionResponse.getSessionId();
				}
				boolean isOverdue = false;
				// These two codes count as an expired session: a new login runs, and its success
				// path requests the business session again.
				if (baseSessionResponse.getCode() == 211002
						|| baseSessionResponse.getCode() == 211003) {
					isOverdue = true;
				}
				if (isOverdue) {
					createLoginSession();
					httpApp.setDialogAutoDismiss(false);
					httpApp.request(loginSession);
				} else {
					httpApp.dialogDismiss();
					if (onHttpResultListener != null) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			}
		} else if (onHttpResultListener != null) {
			onHttpResultListener.onHttpResult(httpResult);
		}

	}

	/**
	 * Reads only the optional sessionId from a business response; malformed JSON leaves it null
	 * after printing the stack trace.
	 */
	private class BaseSessionResponse extends AbstractBaseResponse {

		private String sessionId;

		public BaseSessionResponse(String response) {
			setResponseJson(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("sessionId")) {
					sessionId = jsonObject.getString("sessionId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public String getSessionId(){
			return sessionId;
		}

	}

	/**
	 * Supplies the business session to send; it is called by request() when sessionId is already
	 * set and after every successful login.
	 */
	public interface RequestHttpSesssionListener {

		public HttpSession getRequestHttpSesssion();
	}

}
