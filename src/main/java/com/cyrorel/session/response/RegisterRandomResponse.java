/*
 * Guest registration reply; account, pwd and aid each come back as the field's text, or null when
 * it is missing.
 */
package com.cyrorel.session.response;

/** 游客注册的应答：服务器分配的账号、密码与账号 ID */
public class RegisterRandomResponse extends BaseJsonResponse {

	public RegisterRandomResponse(String json) {
		super(json);
	}

	public String getAccount() {
		return getJson().optString("account", null);
	}

	public String getPwd() {
		return getJson().optString("pwd", null);
	}

	public String getAid() {
		return getJson().optString("aid", null);
	}
}
