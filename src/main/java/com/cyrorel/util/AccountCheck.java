/*
 * Validates account names and passwords, showing a localized alert for the first rule that fails
 * and returning true only when none did. The checks run in a fixed order, so the user sees one
 * message at a time.
 */
package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.page.view.MyAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountCheck {

	/**
	 * 判断账号是否满足要求
	 * 
	 * @param account
	 * @return boolean
	 */
	public static boolean checkAccount(Context context, String account) {
		boolean valid = false;
		// The minimum length of 6 also keeps the substring calls below within bounds, since the
		// longest of them takes five characters.
		if (account.length() >= 6 && account.length() <= 50) {
			Pattern head = Pattern.compile("^[^a-zA-Z]$");
			Pattern pattern1 = Pattern.compile("^[Ww][Oo][Nn][Ii][Uu]*$");
			Pattern pattern2 = Pattern.compile("^[Ss][Nn][Aa][Ii][Ll]*$");
			Pattern pattern3 = Pattern.compile("^[Ww][Nn]*$");
			Pattern pattern4 = Pattern.compile("^[Gg][Mm]*$");
			Pattern pattern5 = Pattern.compile("^[Dd][Yy][Xx][Nn]*$");
			Pattern pattern6 = Pattern.compile("^[Dd][1][Xx][Nn]*$");
			Pattern pattern7 = Pattern.compile("^[Dd][Ii][Xx][Nn]*$");
			Pattern pattern8 = Pattern.compile("^[Dd][Ll][Xx][Nn]*$");
			// head matches when the first character is not an ASCII letter, so "1abcdef" is
			// rejected with account_invalid_head.
			Matcher headMatcher = head.matcher(account.substring(0, 1));
			if (headMatcher.matches()) {
				MyAlertDialog.show(context,Res.getString("account_invalid_head"));
			} else {
				// Each substring is one character longer than its pattern's fixed part, so the
				// trailing starred class must consume exactly that character and every pattern
				// acts as a prefix test ignoring letter case. For example, "GMtest1" gives "GM",
				// which matches pattern4.
				Matcher matcher1 = pattern1.matcher(account.substring(0, 5));
				Matcher matcher2 = pattern2.matcher(account.substring(0, 5));
				Matcher matcher3 = pattern3.matcher(account.substring(0, 2));
				Matcher matcher4 = pattern4.matcher(account.substring(0, 2));
				Matcher matcher5 = pattern5.matcher(account.substring(0, 4));
				Matcher matcher6 = pattern6.matcher(account.substring(0, 4));
				Matcher matcher7 = pattern7.matcher(account.substring(0, 4));
				Matcher matcher8 = pattern8.matcher(account.substring(0, 4));
				// The first matching prefix wins, and the message id follows the pattern number.
				if (matcher1.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid1"));
				} else if (matcher2.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid2"));
				} else if (matcher3.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid3"));
				} else if (matcher4.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid4"));
				} else if (matcher5.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid5"));
				} else if (matcher6.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid6"));
				} else if (matcher7.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid7"));
				} else if (matcher8.matches()) {
					MyAlertDialog.show(context,Res.getString("account_invalid8"));
				}else {
					valid = true;
				}
			}
		}else {
			MyAlertDialog.show(context,Res.getString("account_invalid_length"));
		}
		return valid;
	}
	
	/**
	 * 判断密码是否低强度
	 * 
	 * @param pwd
	 * @return boolean
	 */
	public static boolean checkPwd(Context context, String account, String pwd,String cpwd) {
		boolean valid = false;
		// Checks run as: length 6 to 20, ASCII letters and digits only, not trivial, not the
		// account, then equal to the confirmation. The account comparison ignores case, while the
		// confirmation must match exactly.
		if (pwd.length() >= 6 && pwd.length() <= 20) {
			Pattern pattern1 = Pattern.compile("^[a-zA-Z0-9]+$");
			// "123456" and "fedcba" fail the next check because each character is one code point
			// above or below the previous one, as does "aaaaaa" through isSame.
			if (!pattern1.matcher(pwd).matches()) {
				MyAlertDialog.show(context,Res.getString("pwd_invalid_letter"));
			} else if (BillingStringUtil.isSame(pwd) || BillingStringUtil.isAscOrDesc(pwd, 1) || BillingStringUtil.isAscOrDesc(pwd, -1)) {
				// 全部相同或连续递增、递减的情况
				MyAlertDialog.show(context,Res.getString("pwd_invalid_easy"));
			} else if (account.equalsIgnoreCase(pwd)) {
				// 账号与密码相同的情况
				MyAlertDialog.show(context,Res.getString("pwd_invalid_same_account"));
			} else if (!pwd.equals(cpwd)) {
				//两次密码不同
				MyAlertDialog.show(context,Res.getString("pwd_invalid_same_twice"));
			} else {
				valid = true;
			}
		} else {
			MyAlertDialog.show(context,Res.getString("pwd_invalid_length"));
		}
		return valid;
	}
}
