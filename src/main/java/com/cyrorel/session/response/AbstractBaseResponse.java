/*
 * Common base for server replies: holds the parsed JSON object, exposes code and message, and lets
 * subclasses read their own fields.
 */
package com.cyrorel.session.response;

import android.util.Log;

import org.json.JSONObject;

/** 服务器的 JSON 应答：code（1 为成功）与 message；无法解析时 code 为 0 */
public abstract class AbstractBaseResponse {

	private static final String TAG = "@CyroRel." + AbstractBaseResponse.class.getSimpleName();

	/**
	 * Starts as an empty object, so the getters return their defaults even when parsing fails.
	 */
	private JSONObject json = new JSONObject();

	protected void setResponseJson(String responseJson) {
		try {
			json = new JSONObject(responseJson);
		} catch (Exception e) {
			// A failed parse keeps the empty object, so getCode returns 0. A null body also ends
			// up here, because the JSONObject constructor rejects it.
			Log.w(TAG, "invalid response: " + responseJson);
		}
	}

	/** 应答的 JSON 对象，供子类读取各自的字段 */
	protected JSONObject getJson() {
		return json;
	}

	public int getCode() {
		return json.optInt("code");
	}

	public String getMessage() {
		return json.optString("message", null);
	}
}
