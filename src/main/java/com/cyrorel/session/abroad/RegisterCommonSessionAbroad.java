/*
 * Registration request that sends account and password together with the device parameters from
 * addDevicePair, then gameId.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 账号注册；isSequence 表示账号为服务器下发的用户名，应答 BaseJsonResponse */
public class RegisterCommonSessionAbroad extends BillingAbroadHttpSession {

	public RegisterCommonSessionAbroad(String account, String pwd, boolean isSequence) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/passport/register.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("account", account);
		addBillingPair("pwd", pwd);
		// The flag is sent as the text 1 or 0, because addBillingPair only takes strings.
		addBillingPair("sequence", isSequence ? "1" : "0");
		addDevicePair();

		buildParamPair();
	}

}
