/*
 * Forms the address from DataCache's abroad host and sends only the account. Unlike the other
 * account requests, it adds no sessionId pair.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 忘记密码：查询账号绑定的邮箱，应答 ForgetPwdQueryEmailResponse */
public class ForgetPwdQueryEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdQueryEmailSessionAbroad(String account) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/pwd/forget/query.post.
		String urlString = String.format("%s/json/passport/pwd/forget/query.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("account", account);

		buildParamPair();
	}

}
