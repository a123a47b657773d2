/*
 * Order creation reply; getOrderNo returns the orderNo field, or null when it is absent.
 */
package com.cyrorel.session.response;

/** 下单的应答：服务器的订单号 */
public class CreateOrderResponseAbroad extends BaseJsonResponse {

	public CreateOrderResponseAbroad(String json) {
		super(json);
	}

	public String getOrderNo() {
		return getJson().optString("orderNo", null);
	}
}
