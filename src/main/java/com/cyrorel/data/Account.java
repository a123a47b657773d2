/*
 * Holds one remembered login (type, account name, password and aid) and converts it to and from a
 * JSON object, which is how AccountList stores it.
 */
package com.cyrorel.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

	private String type = "";
	private String account;
	private String pwd;
	private String aid;

	public Account() {
	}

	public Account(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// A missing type reads as an empty string, but the other fields read as null.
		type = jsonObject.optString("type", "");
		account = jsonObject.optString("account", null);
		pwd = jsonObject.optString("pwd", null);
		aid = jsonObject.optString("aid", null);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	/**
	 * JSONObject.put with a null value removes the key, so null fields are left out of the object.
	 * When it is read back, they come back as null.
	 */
	JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("account", account);
			jsonObject.put("pwd", pwd);
			jsonObject.put("aid", aid);
		} catch (JSONException e) {
			// put fails here only for a null key or a non-finite number, and none can occur, so
			// the checked exception becomes unchecked.
			throw new IllegalStateException(e);
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
