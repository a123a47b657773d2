/*
 * Forms the address from DataCache's abroad host. The parameters are the sessionId read at
 * construction plus the old and the new password.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.LoginHttpApp;

/** 修改密码（需登录的 sessionId），应答 ModifyPwdResponse */
public class ModifyPwdSessionAbroad extends BillingAbroadHttpSession {

	public ModifyPwdSessionAbroad(String oldPwd, String newPwd) {
		// 请求地址
		String hostAbroad = DataCache.getInstance().hostParams.hostAbroad;
		// Example: a host H gives H/json/passport/pwd/modify.post.
		String urlString = String.format("%s/json/passport/pwd/modify.post", hostAbroad);
		setAddress(urlString);

		// 添加参数
		addBillingPair("sessionId", LoginHttpApp.sessionId);
		addBillingPair("oldPwd", oldPwd);
		addBillingPair("newPwd", newPwd);

		buildParamPair();
	}

}
