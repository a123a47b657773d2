/*
 * Points the session at a payment script under the configured abroad host; when sandbox payment
 * testing is on, the host comes from a resource string instead, with a fixed fallback if that
 * lookup throws.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.utils.ResUtil;

public class PaymentStateSessionAbroad extends HttpSession {

	/**
	 * 实例化
	 */
	public PaymentStateSessionAbroad() {
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		if (DataCache.getInstance().isTestOnlinePayment) {
			try {
				hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
			} catch (Exception e) {
				hostAbroad = "http://203.0.113.10:8081";
			}
		}
		String urlString = String.format("%s/dny-mol-payment-android-1.0.js", hostAbroad);
		setAddress(urlString);
	}

}
