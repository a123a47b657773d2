/*
 * Login reply; getSessionId returns sessionId, or null when the reply lacks it.
 */
package com.cyrorel.session.response;

public class BillingLoginResponse extends BaseJsonResponse {

	public BillingLoginResponse(String json) {
		super(json);
	}

	public String getSessionId() {
		return getJson().optString("sessionId", null);
	}
}
