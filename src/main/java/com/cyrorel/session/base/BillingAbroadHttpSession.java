package com.cyrorel.session.base;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpSession;

/** 计费服务器的请求：业务参数按顺序加入，最后补上公共参数 */
public class BillingAbroadHttpSession extends HttpSession {

	/** 值为 null 的参数不发送 */
	protected void addBillingPair(String name, String value) {
		addParam(name, value);
	}

	protected void buildParamPair() {
		addParam("gameId", DataCache.getInstance().gameId);
	}
}
