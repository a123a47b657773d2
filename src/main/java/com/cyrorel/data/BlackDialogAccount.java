/*
 * The login result passed from the confirmation page to the callback: the account, user name and
 * id, tokens, secret, image paths and register flag.
 */
package com.cyrorel.data;

/** 登录确认页（BlackDialogPage）与回调所用的登录结果 */
public class BlackDialogAccount {

	public Account account;
	public String userName;
	public String userId;
	public String token;
	public String tokenBusiness;
	public String secret;
	public String thumbnailImagePath;
	public String profileImagePath;
	public String isRegister;
}
