package com.cyrorel;

/** 登录回调中密码的形式：NORMAL 明文，PWD_MD5 为 BillingEncode.MD5(pwd) */
public enum BillingLoginCallbackType {
	NORMAL,
	/**
	 * The callback then carries a hash, not the password that was typed.
	 */
	PWD_MD5
}
