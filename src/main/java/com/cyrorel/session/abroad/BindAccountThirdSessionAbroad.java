/*
 * Forms the address from DataCache's abroad host. The parameters are LoginHttpApp.sessionId, read
 * at construction, so the login current then is used, plus the account and password.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;

/** 第三方账号绑定账号与密码（需登录的 sessionId），应答 BaseJsonResponse */
public class BindAccountThirdSessionAbroad extends BillingAbroadHttpSession {

	public BindAccountThirdSessionAbroad(String account, String pwd) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/bind/third.post.
		String urlString = String.format("%s/json/passport/bind/third.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("sessionId", LoginHttpApp.sessionId);
		addBillingPair("account", account);
		addBillingPair("pwd", pwd);

		buildParamPair();
	}

}
