/*
 * Asks the abroad host for a server-chosen account name, sending only the region id before
 * buildParamPair adds gameId.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;

/** 取服务器下发的注册用户名，应答 RegisterSquenceResponse */
public class RegisterSquenceSessionAbroad extends BillingAbroadHttpSession {

	public RegisterSquenceSessionAbroad() {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/passport/register/sequence.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("regionId", BillingFunction.getRegionId());

		buildParamPair();
	}

}
