/*
 * Pepay pre-purchase request: sends the imported order number, price, currency and product name,
 * and Response reads back the shop id and two trust codes. Each getter returns null when its key
 * is absent.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingUtil;

/** Pepay 预下单：应答商店号与双方的校验码，交给 Pepay 的支付界面 */
public class PepayPrePurchaseSession extends BillingAbroadHttpSession {

	public PepayPrePurchaseSession() {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		String urlString = String.format("%s/json/payment/pepay/prepurchase.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("orderNo", dataCache.importParams.order);
		// amount and currency are passed on as the imported strings, unchanged, so their format is
		// whatever the host app provided.
		addBillingPair("amount", dataCache.importParams.productPrice);
		addBillingPair("currency", dataCache.importParams.productCurrency);
		addBillingPair("productName", dataCache.importParams.productName);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

	/**
	 * A body that is not JSON leaves the parsed object empty, so all three getters return null and
	 * getCode returns 0.
	 */
	public static class Response extends BaseJsonResponse {

		public Response(String json) {
			super(json);
		}

		public String getShopId() {
			return getJson().optString("shopId", null);
		}

		public String getSysTrustCode() {
			return getJson().optString("sysTrustCode", null);
		}

		public String getShopTrustCode() {
			return getJson().optString("shopTrustCode", null);
		}
	}

}
