/*
 * Sends a completed Google Play purchase to the abroad host: the imported order number and product
 * id, next to the purchase's own order id, token, developer payload, original JSON and signature.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/** 把 Google Play 的支付凭据同步到服务器，应答 code 1（或 7003：已同步过） */
public class GooglePlaySaveSession extends BillingAbroadHttpSession {

	public GooglePlaySaveSession(Purchase purchase) {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/googleplay/save.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// orderNo comes from the imported parameters, while orderId is read from the purchase
		// itself; the two are different values.
		addBillingPair("orderNo", dataCache.importParams.order);
		addBillingPair("orderId", purchase.getOrderId());
		addBillingPair("packageName", purchase.getPackageName());
		addBillingPair("productId", dataCache.importParams.productId);
		addBillingPair("token", purchase.getToken());
		addBillingPair("developerPayload", purchase.getDeveloperPayload());
		// The original JSON and signature are passed exactly as Purchase holds them, since the
		// signature is computed over that exact JSON text.
		addBillingPair("purchaseData", purchase.getOriginalJson());
		addBillingPair("signature", purchase.getSignature());
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
