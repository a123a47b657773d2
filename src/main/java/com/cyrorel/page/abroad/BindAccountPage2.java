/*
 * Runs after the account is bound in the user center. It sends the user center's callback code 1
 * and "action.bind.account", then closes this page.
 */
package com.cyrorel.page.abroad;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingEncode;

/** 用户中心里的账号绑定：绑定成功后回调用户中心的接入方，再回到用户中心 */
public class BindAccountPage2 extends BindAccountPage
{
	@Override
	protected void bindSuccess(String oldAccountString, String oldPwdString)
	{
		Account account = AccountManager.getCurrentAccount();
		// The message order is new account, new password, old account, old password.
		String[] messages = {account.getAccount(), account.getPwd(),
				oldAccountString, oldPwdString};
		// For PWD_MD5 callers, both passwords (indexes 1 and 3) are sent as BillingEncode.MD5
		// hashes instead of plain text.
		if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5)
		{
			messages[1] = BillingEncode.MD5(messages[1]);
			messages[3] = BillingEncode.MD5(oldPwdString);
		}
		DataCache.getInstance().userCenterParams.billingCallback.onCallback(1,
				"action.bind.account", messages);
		getPageManager().backward();
	}
}
