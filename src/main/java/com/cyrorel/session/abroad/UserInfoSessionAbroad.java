/*
 * Forms the address from DataCache's abroad host. The only parameter is the static sessionId, read
 * when the request is built.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;

/** 查询当前账号的信息（绑定的邮箱、别名；需登录的 sessionId），应答 UserInfoResponse */
public class UserInfoSessionAbroad extends BillingAbroadHttpSession {

	public UserInfoSessionAbroad() {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/user/info.post.
		String urlString = String.format("%s/json/passport/user/info.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("sessionId", LoginHttpApp.sessionId);

		buildParamPair();
	}

}
