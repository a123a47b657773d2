/*
 * Creates a Google Play order on the abroad host for the current account, with the game server id,
 * the imported product id, the region and the device's local IPv4 address.
 */
package com.cyrorel.session.payment;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/** Google Play 下单（平台 100），应答 CreateOrderResponseAbroad */
public class GooglePlayOrderSession extends BillingAbroadHttpSession {

	public GooglePlayOrderSession() {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/googleplay/order/create.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", dataCache.serverId);
		addBillingPair("productId", dataCache.importParams.productId);
		addBillingPair("regionId", BillingFunction.getRegionId());
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
