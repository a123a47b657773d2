/*
 * Requests a password reset mail for the given account from the abroad host, sending the current
 * locale as lang.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 忘记密码：向账号绑定的邮箱发送重置邮件（按当前语言），应答 BaseJsonResponse */
public class ForgetPwdSendEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdSendEmailSessionAbroad(String account) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/passport/pwd/forget/send.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("account", account);
		// String.valueOf turns the locale into text, and for a null locale it yields the text null
		// rather than leaving the parameter out.
		addBillingPair("lang", String.valueOf(DataCache.getInstance().locale));

		buildParamPair();
	}

}
