/*
 * Pays a coin transaction, sending the given txid and password together with the current account's
 * aid and the local IP.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/** 用支付密码支付蜗牛币交易，应答 code 1（或 2200：已支付） */
public class SnailCoinPaymentSession extends BillingAbroadHttpSession {

	public SnailCoinPaymentSession(String txid, String pwd) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/pay.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("txid", txid);
		addBillingPair("pwd", pwd);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
