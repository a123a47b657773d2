/*
 * An ordered list of Account entries that is parsed from, and written back to, a JSON array. Index
 * 0 is the front, where addFirst puts the latest entry.
 */
package com.cyrorel.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** 记住的账号列表，最近使用的在前 */
public class AccountList {

	private final List<Account> accounts = new ArrayList<Account>();

	public AccountList() {
	}

	public AccountList(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is turned back into text and parsed by Account's own constructor. A
			// non-object element throws JSONException.
			accounts.add(new Account(jsonArray.getJSONObject(i).toString()));
		}
	}

	public List<Account> getAll() {
		// This is the live list, so changes made through it change this object.
		return accounts;
	}

	public void add(Account account) {
		accounts.add(account);
	}

	public void addFirst(Account account) {
		accounts.add(0, account);
	}

	public void remove(Account account) {
		// Account does not override equals, so only the same instance is removed.
		accounts.remove(account);
	}

	public void removeFirst() {
		// Removing from an empty list does nothing.
		if (!accounts.isEmpty()) {
			accounts.remove(0);
		}
	}

	public int length() {
		return accounts.size();
	}

	@Override
	public String toString() {
		JSONArray jsonArray = new JSONArray();
		for (Account account : accounts) {
			jsonArray.put(account.toJson());
		}
		return jsonArray.toString();
	}
}
