/*
 * Builds the account login request for the abroad host, sending account, password and region id.
 * buildParamPair is called last so that gameId follows the business parameters.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 账号（普通/游客）登录，应答 BillingLoginResponse 带 sessionId */
public class BillingLoginSessionAbroad extends BillingAbroadHttpSession {

	public BillingLoginSessionAbroad(String account, String pwd) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/passport/login.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("account", account);
		addBillingPair("pwd", pwd);
		addBillingPair("regionId", BillingFunction.getRegionId());

		buildParamPair();
	}

}
