/*
 * Account info reply that reads email and alias, treating absent and null values alike.
 */
package com.cyrorel.session.response;

import android.text.TextUtils;

/** 账号信息的应答：绑定的邮箱（未绑定时为空）与别名（第三方账号绑定的账号，未绑定时为 null） */
public class UserInfoResponse extends BaseJsonResponse {

	public UserInfoResponse(String json) {
		super(json);
	}

	public boolean isEmailBound() {
		// An empty email string also counts as not bound.
		return !TextUtils.isEmpty(getEmail());
	}

	public String getEmail() {
		// isNull is true both for a missing key and for JSON null, so both give null here;
		// optString alone would return the text "null" for a JSON null.
		return getJson().isNull("email") ? null : getJson().optString("email");
	}

	public String getAlias() {
		return getJson().isNull("alias") ? null : getJson().optString("alias");
	}
}
