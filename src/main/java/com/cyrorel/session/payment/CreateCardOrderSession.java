/*
 * Builds the POST request that creates a card order on the abroad billing host. It maps the
 * numeric charge type to a paymentId and adds account, server, product and client IP pairs before
 * buildParamPair finalizes them.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class CreateCardOrderSession extends BillingAbroadHttpSession {

	/**
	 * Charge types without a branch, such as 105, send no paymentId; 203 is the only type that
	 * also sends paymentType.
	 */
	public CreateCardOrderSession(int chargeType) {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/order/card/create.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", dataCache.serverId);
		// 其余支付类型不传 paymentId
		if (chargeType == 101) {
			addBillingPair("paymentId", "602");
		} else if (chargeType == 102) {
			addBillingPair("paymentId", "40");
		} else if (chargeType == 103) {
			addBillingPair("paymentId", "120");
		} else if (chargeType == 104) {
			addBillingPair("paymentId", "119");
		} else if (chargeType == 203) {
			addBillingPair("paymentId", "113");
			addBillingPair("paymentType", "GGCOIN");
		} else if (chargeType == 204) {
			addBillingPair("paymentId", "114");
		} else if (chargeType == 205) {
			addBillingPair("paymentId", "118");
		} else if (chargeType == 206) {
			// For 206 the id depends on gameId: gameId "44" gives 1146, and any game other than
			// 40, 44 or 84 gives 1240. gameId must not be null here.
			if (dataCache.gameId.equals("40")) {
				addBillingPair("paymentId", "1140");
			}else if (dataCache.gameId.equals("44")) {
				addBillingPair("paymentId", "1146");
			}else if (dataCache.gameId.equals("84")) {
				addBillingPair("paymentId", "1148");
			}else {
				addBillingPair("paymentId", "1240");
			}
		} else if (chargeType == 209) {
			addBillingPair("paymentId", "128");
		} else if (chargeType == 210) {
			addBillingPair("paymentId", "1051");
		} else if (chargeType == 211) {
			addBillingPair("paymentId", "1052");
		}
		addBillingPair("cardCode", dataCache.importParams.productId);
		// The order is always for one card of the product held in DataCache.
		addBillingPair("number", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}
	
}
