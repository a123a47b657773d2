/*
 * Forms the address from DataCache's abroad host. The parameters are the sessionId read at
 * construction plus the email that is to receive the code.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;

/** 绑定邮箱第一步：向该邮箱发送验证码（需登录的 sessionId），应答 BaseJsonResponse */
public class BindEmailSendSessionAbroad extends BillingAbroadHttpSession {

	public BindEmailSendSessionAbroad(String email) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/bind/email/send.post.
		String urlString = String.format("%s/json/passport/bind/email/send.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("sessionId", LoginHttpApp.sessionId);
		addBillingPair("email", email);

		buildParamPair();
	}

}
