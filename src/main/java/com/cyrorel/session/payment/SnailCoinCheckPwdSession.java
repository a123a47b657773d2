/*
 * Asks whether the current account has a payment password set; Response.isHadPwd reads the hadPwd
 * flag.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.BaseJsonResponse;

/** 查询当前账号是否已设置支付密码 */
public class SnailCoinCheckPwdSession extends BillingAbroadHttpSession {

	public SnailCoinCheckPwdSession() {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/pwd/check.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());

		buildParamPair();
	}

	public static class Response extends BaseJsonResponse {

		public Response(String json) {
			super(json);
		}

		public boolean isHadPwd() {
			// optBoolean returns false when hadPwd is missing or the body failed to parse, so a
			// bad reply reads as having no password.
			return getJson().optBoolean("hadPwd");
		}
	}

}
