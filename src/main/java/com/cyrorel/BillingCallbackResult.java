package com.cyrorel;

/** 接入方按 action 注册的结果监听（见 BillingCallback.addAction） */
public interface BillingCallbackResult {

	/**
	 * action is the name the listener was registered under.
	 */
	void onResult(int result, String action, String[] params);
}
