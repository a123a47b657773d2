/*
 * Reads bind and email from the reply. A missing bind reads as false and a missing email as null,
 * so an unparsable reply looks unbound.
 */
package com.cyrorel.session.response;

/** 忘记密码查询的应答：账号是否绑定了邮箱，及该邮箱 */
public class ForgetPwdQueryEmailResponse extends BaseJsonResponse {

	public ForgetPwdQueryEmailResponse(String json) {
		super(json);
	}

	public boolean isBind() {
		return getJson().optBoolean("bind");
	}

	public String getEmail() {
		return getJson().optString("email", null);
	}
}
