/*
 * Forms the address from DataCache's abroad host. The parameters are the static
 * LoginHttpApp.sessionId, read when the request is built, plus the given account and password.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;

/** 游客账号绑定为普通账号（需登录的 sessionId），应答 BaseJsonResponse */
public class BindAccountSessionAbroad extends BillingAbroadHttpSession {

	public BindAccountSessionAbroad(String account, String pwd) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/bind/account.post.
		String urlString = String.format("%s/json/passport/bind/account.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("sessionId", LoginHttpApp.sessionId);
		addBillingPair("account", account);
		addBillingPair("pwd", pwd);

		buildParamPair();
	}

}
