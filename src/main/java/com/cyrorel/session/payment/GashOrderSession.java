/*
 * Builds the POST request that creates a points order on the abroad billing host, choosing
 * paymentId from the pair of gameId and order type.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GashOrderSession extends BillingAbroadHttpSession {

	/**
	 * 实例化
	 */
	public GashOrderSession() {
		// The no-argument form is the same as type 0.
		this(0);
	}

	/**
	 * 实例化
	 * 
	 * @param type
	 */
	public GashOrderSession(int type) {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/order/create.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", dataCache.serverId);
		// paymentId stays null when no branch matches, for example gameId "54" with type 1 or any
		// type other than 0 and 1, and that null is passed on to addBillingPair. For example,
		// gameId "40" with type 1 gives 1253.
		String paymentId = null;
		if (dataCache.gameId.equals("44")) {
			if (type == 0) {
				paymentId = "1250";
			}else if (type == 1) {
				paymentId = "1251";
			}
		}else if (dataCache.gameId.equals("40")) {
			if (type == 0) {
				paymentId = "1252";
			}else if (type == 1) {
				paymentId = "1253";
			}
		}else if (dataCache.gameId.equals("54")) {
			if (type == 0) {
				paymentId = "1256";
			}
		}else if (dataCache.gameId.equals("84")) {
			if (type == 0) {
				paymentId = "1254";
			}else if (type == 1) {
				paymentId = "1255";
			}
		}else {
			if (type == 0) {
				paymentId = "1257";
			}else if (type == 1) {
				paymentId = "1258";
			}
		}
		addBillingPair("paymentId", paymentId);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
