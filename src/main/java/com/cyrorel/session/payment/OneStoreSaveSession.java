/*
 * Sends a OneStore transaction id and its signed data, together with the app id, order number and
 * product id. The public constructor takes orderNo from importParams.order; the protected one lets
 * a subclass choose both the path and the order number.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/** 把 OneStore 的交易号与收据同步到服务器 */
public class OneStoreSaveSession extends BillingAbroadHttpSession {

	public OneStoreSaveSession(String appId, String txid, String signdata) {
		// DataCache is read while the this(...) arguments are built; Java allows this only because
		// getInstance is a static call.
		this("%s/json/payment/onestore/save.post", appId, DataCache.getInstance().importParams.order, txid, signdata);
	}

	protected OneStoreSaveSession(String urlFormat, String appId, String orderNo, String txid, String signdata) {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		// urlFormat must hold a %s for the host; a format with a second specifier would throw
		// MissingFormatArgumentException.
		setAddress(String.format(urlFormat, hostAbroad));

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("appId", appId);
		addBillingPair("orderNo", orderNo);
		addBillingPair("productId", dataCache.importParams.productId);
		addBillingPair("txid", txid);
		addBillingPair("signdata", signdata);
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
