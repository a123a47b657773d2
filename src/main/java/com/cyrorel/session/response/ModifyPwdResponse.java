/*
 * Password change reply; getErrorMsg returns the errorMsg field, or null when it is absent.
 */
package com.cyrorel.session.response;

/** 修改密码的应答：失败时 errorMsg 说明原因 */
public class ModifyPwdResponse extends BaseJsonResponse {

	public ModifyPwdResponse(String json) {
		super(json);
	}

	public String getErrorMsg() {
		return getJson().optString("errorMsg", null);
	}
}
