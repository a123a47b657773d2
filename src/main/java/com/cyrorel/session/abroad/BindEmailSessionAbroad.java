/*
 * Forms the address from DataCache's abroad host. The parameters are the sessionId read at
 * construction plus the email and the code sent to it earlier.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;

/** 绑定邮箱第二步：以收到的验证码绑定该邮箱（需登录的 sessionId），应答 BaseJsonResponse */
public class BindEmailSessionAbroad extends BillingAbroadHttpSession {

	public BindEmailSessionAbroad(String email, String captcha) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/bind/email.post.
		String urlString = String.format("%s/json/passport/bind/email.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("sessionId", LoginHttpApp.sessionId);
		addBillingPair("email", email);
		addBillingPair("captcha", captcha);

		buildParamPair();
	}

}
