/*
 * Creates a MOL order for the current account. The public constructor uses the standard order
 * path, and the protected one takes a format string with one %s for the host, so
 * MolOrderPinSession can change the path while keeping the same parameters.
 */
package com.cyrorel.session.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/** MOL 下单（MOL Wallet 200、MOL Easy2Pay 202），应答 CreateOrderResponseAbroad */
public class MolOrderSession extends BillingAbroadHttpSession {

	public MolOrderSession() {
		this("%s/json/payment/mol/order/create.post");
	}

	protected MolOrderSession(String urlFormat) {
		// 获取应用程序参数
		DataCache dataCache = DataCache.getInstance();
		// 请求地址
		String hostAbroad = dataCache.hostParams.hostAbroad;
		setAddress(String.format(urlFormat, hostAbroad));

		// 添加参数
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("serverId", dataCache.serverId);
		addBillingPair("cardCode", dataCache.importParams.productId);
		// platformId is an int and is turned into text here; cardCode carries the imported
		// productId under another name.
		addBillingPair("platformId", String.valueOf(dataCache.paymentParams.platformId));
		addBillingPair("clientIp", BillingUtil.getLocalIp());

		buildParamPair();
	}

}
