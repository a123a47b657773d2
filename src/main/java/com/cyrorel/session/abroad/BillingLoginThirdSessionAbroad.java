/*
 * Third-party login request built from the account that AccountManager currently holds, sending
 * its aid and type to the third-party login path on the abroad host.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 第三方账号登录（以账号 ID 与账号类型），应答 BillingLoginThirdResponse 带 sessionId */
public class BillingLoginThirdSessionAbroad extends BillingAbroadHttpSession {

	public BillingLoginThirdSessionAbroad() {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/passport/login/third.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		Account account = AccountManager.getCurrentAccount();
		addBillingPair("aid", account.getAid());
		addBillingPair("type", account.getType());

		buildParamPair();
	}

}
