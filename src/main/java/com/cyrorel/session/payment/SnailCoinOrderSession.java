/*
 * Creates a coin order for the current account, game server and imported product id (sent as
 * cardCode), with the local IP. It uses the same parameters as MolOrderSession apart from
 * platformId.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/** 蜗牛币下单（平台 300），应答 CreateOrderResponseAbroad */
public class SnailCoinOrderSession extends BillingAbroadHttpSession {

	public SnailCoinOrderSession() {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/points/order/create.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", dataCache.serverId);
		addBillingPair("cardCode", dataCache.importParams.productId);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
