/*
 * Guest registration request that sends only the device parameters from addDevicePair (advertising
 * id, stored UUID and region), followed by gameId.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 游客注册：服务器分配账号与密码，应答 RegisterRandomResponse */
public class RegisterRandomSessionAbroad extends BillingAbroadHttpSession {

	public RegisterRandomSessionAbroad() {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/passport/register/random.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addDevicePair();

		buildParamPair();
	}

}
