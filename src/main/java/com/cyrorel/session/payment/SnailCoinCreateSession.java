/*
 * Opens a coin transaction for the imported order and price and reads back its txid, which is the
 * value SnailCoinPaymentSession takes.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingUtil;

/** 为订单创建一笔蜗牛币交易，应答交易号 txid */
public class SnailCoinCreateSession extends BillingAbroadHttpSession {

	public SnailCoinCreateSession() {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/create.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderNo", dataCache.importParams.order);
		addBillingPair("amount", dataCache.importParams.productPrice);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

	public static class Response extends BaseJsonResponse {

		public Response(String json) {
			super(json);
		}

		public String getTxid() {
			// Returns null when txid is missing, so the caller has to check it before starting a
			// payment with it.
			return getJson().optString("txid", null);
		}
	}

}
