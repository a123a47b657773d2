/*
 * Reads the coin balance of the current account; Response.getPoints returns it as text.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.BaseJsonResponse;

/** 查询当前账号的蜗牛币余额 */
public class SnailCoinQuerySession extends BillingAbroadHttpSession {

	public SnailCoinQuerySession() {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/query.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());

		buildParamPair();
	}

	/** 余额应答：points 为十进制数字 */
	public static class Response extends BaseJsonResponse {

		public Response(String json) {
			super(json);
		}

		public String getPoints() {
			// The balance stays text: optString turns a JSON number such as 12.5 into "12.5", and
			// returns null when the field is missing, so callers parse it and check for null
			// themselves.
			return getJson().optString("points", null);
		}
	}

}
