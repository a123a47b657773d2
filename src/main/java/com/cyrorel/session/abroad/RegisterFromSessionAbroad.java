/*
 * Reports the current account's aid and type, the advertising id and any extra values the host app
 * supplied, to the log host rather than the main abroad host.
 */
package com.cyrorel.session.abroad;

import android.os.Bundle;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.util.GoogleAdId;

/** 第三方账号的来源（广告归因）：发到日志服务器，参数为账号、广告 ID 与接入方的登录表单 */
public class RegisterFromSessionAbroad extends BillingAbroadHttpSession {

	public RegisterFromSessionAbroad() {
		// 请求地址
		String hostAbroadLog = DataCache.getInstance().hostParams.hostAbroadLog;
		String urlString = String.format("%s/json/register/from.post", hostAbroadLog);
		setAddress(urlString);

		// 添加参数
		Account account = AccountManager.getCurrentAccount();
		addBillingPair("aid", account.getAid());
		addBillingPair("type", account.getType());
		// getAdId stays null until GoogleAdId's background lookup finishes, so a request built
		// before then carries a null adId.
		addBillingPair("adId", GoogleAdId.getAdId());
		Bundle extra = DataCache.getInstance().importParams.extra;
		if (extra != null) {
			// Every extra key becomes its own parameter after aid, type and adId; each value goes
			// through String.valueOf, so a null value becomes the text null.
			for (String key : extra.keySet()) {
				addBillingPair(key, String.valueOf(extra.get(key)));
			}
		}

		buildParamPair();
	}

}
