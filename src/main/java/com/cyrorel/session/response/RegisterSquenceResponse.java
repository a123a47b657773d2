/*
 * Reply with the server-chosen account name, or null when the account field is missing.
 */
package com.cyrorel.session.response;

/** 服务器下发的注册用户名 */
public class RegisterSquenceResponse extends BaseJsonResponse {

	public RegisterSquenceResponse(String json) {
		super(json);
	}

	public String getAccount() {
		return getJson().optString("account", null);
	}
}
