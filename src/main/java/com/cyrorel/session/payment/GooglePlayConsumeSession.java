/*
 * Builds the POST request that reports a Google Play purchase for consumption on the abroad
 * billing host, copying order id, package, token and developer payload from the Purchase.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlayConsumeSession extends BillingAbroadHttpSession {
	
	/**
	 * 实例化
	 * @param purchase
	 */
	public GooglePlayConsumeSession(Purchase purchase) {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/googleplay/consume.post",hostAbroad);
		setAddress(urlString);
		
		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderId", purchase.getOrderId());
		addBillingPair("packageName", purchase.getPackageName());
		// The productId comes from DataCache rather than from the Purchase, so it reflects
		// whatever product DataCache currently holds.
		addBillingPair("productId", dataCache.importParams.productId);
		addBillingPair("token", purchase.getToken());
		addBillingPair("developerPayload", purchase.getDeveloperPayload());
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		
		buildParamPair();
	}
	
}
