/*
 * Opens a payment web page chosen by the "state" argument. It builds the URL and title, then lets
 * WebViewPage load them.
 */
package com.cyrorel.page.payment;

import android.os.Bundle;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.WebViewPage;
import com.cyrorel.util.Res;

/** 网页服务器上的蜗牛币页面（参数 state）：0 充值、1 余额不足时充值、2 设置支付密码、3 找回支付密码 */
public class PaymentWebViewPage extends WebViewPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int state = getPageArgs().getInt("state");
		// State 2 gives "pwd_set" and state 3 gives "pwd_reset". States 0, 1 and any other value
		// give "imprest".
		String page = state == 2 ? "pwd_set" : state == 3 ? "pwd_reset" : "imprest";
		DataCache dataCache = DataCache.getInstance();
		// For example, state 3 with host H, game 5 and server 7 gives
		// "H/payment/pwd/reset?gameId=5&serverId=7". The underscore becomes a path separator.
		String url = String.format("%s/payment/%s?gameId=%s&serverId=%s", dataCache.hostParams.hostAbroadWeb,
				page.replace('_', '/'), dataCache.gameId, dataCache.serverId);
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			// The aid is added only when an account is logged in.
			url += "&aid=" + account.getAid();
		}
		// The title key follows the page name, for example "payment_web_title_pwd_set". Both
		// values are put into the page args before super.onCreate runs.
		getPageArgs().putString(TITLE, Res.getString("payment_web_title_" + page));
		getPageArgs().putString(URL, url);
		super.onCreate(savedInstanceState);
	}
}
