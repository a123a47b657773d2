/*
 * Reuses the login reply unchanged, so getSessionId reads the same field.
 */
package com.cyrorel.session.response;

/** 第三方账号登录的应答，与账号登录同为 sessionId */
public class BillingLoginThirdResponse extends BillingLoginResponse {

	public BillingLoginThirdResponse(String json) {
		super(json);
	}
}
