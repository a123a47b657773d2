/*
 * Offers string checks and display formatting for the billing screens: password rules built on the
 * isSame and isAscOrDesc helpers, mobile and email format tests, masking of mobile numbers and
 * email names, and two-decimal price text. Empty or null input makes the three isValid methods
 * return false and the two show methods return an empty string.
 */
package com.cyrorel.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingStringUtil {
	
    /**
     * 校验密码是否为有效密码
     * 密码:大小写字母、数字，6-20位，不能全为某一字符，不能全部顺序递增或递减
     * @param pwd
     * @return
     */
    public static boolean isValidPwd(String pwd){
    	boolean success = false;
    	if(!TextUtils.isEmpty(pwd)
    		&& !BillingStringUtil.isAscOrDesc(pwd, 1)
    		&& !BillingStringUtil.isAscOrDesc(pwd, -1)){
    		Pattern pattern1 = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
            // pattern2 rejects a string made of one repeated word character, such as "aaaaaa"; the
            // run checks above already reject "abcdef" and "987654".
            Pattern pattern2 = Pattern.compile("^([\\w])\\1+$");
    	    Matcher matcher1 = pattern1.matcher(pwd);
            Matcher matcher2 = pattern2.matcher(pwd);
            if(!matcher2.matches() && matcher1.matches()){
            	success = true;
            }
    	}
    	return success;
    }
    
	public static boolean isSame(String str) {
		boolean flag = false;
		char[] chars = str.toCharArray();
		// Empty and one-character strings skip the loop and count as all the same.
		for (int i = 1, n = chars.length; i < n; i++) {
			if (chars[i] != chars[0]) {
				return flag;
			}
		}
		flag = true;
		return flag;
	}

	public static boolean isAscOrDesc(String str, int ascOrDesc) {
		boolean flag = true;
		char[] chars = str.toCharArray();
		for (int i = 1, n = chars.length; i < n; i++) {
			char curr = chars[i];
			char before = chars[i - 1];
			// The sum is cast back to char, so each step must be exactly ascOrDesc code points; as
			// with isSame, strings shorter than two characters return true.
			if ((char) (before + ascOrDesc) != curr) {
				flag = false;
				break;
			}
		}
		return flag;
	}

    /**
     * 校验手机号是否为有效手机号
     * 手机号1开头，长度等于11
     * @param mobile
     * @return
     */
    public static boolean isValidMobile(String mobile){
    	boolean success = false;
    	if(TextUtils.isEmpty(mobile)){
    	}else{
            Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
    	    Matcher matcher = pattern.matcher(mobile);
            success = matcher.matches();
    	}
		return success;
    }

    /**
     * 校验是否是有效电子邮箱地址
     * 格式:xxx@xxx.xx
     * @param email
     * @return
     */
    public static boolean isValidEmail(String email){
    	boolean success = false;
    	if(TextUtils.isEmpty(email)){
    	}else{
            Pattern pattern = Pattern.compile("^[\\w.-]+@[\\w.-]+(\\.[A-Za-z0-9]{2,})+$");
    	    Matcher matcher = pattern.matcher(email);
            success = matcher.matches();
    	}
		return success;
    }
    
    /**
     * 显示有效手机
     * @param mobile
     * @return
     */
    public static String showMobile(String mobile){
    	StringBuilder sb = new StringBuilder();
    	if(TextUtils.isEmpty(mobile)){
    	}else{
    		char[] chars = mobile.toCharArray();
    		for (int i = 0, n = chars.length; i < n; i++) {
    			// Keeps the first three and last three characters: "12345678901" becomes
    			// "123*****901", while strings of six or fewer characters stay unmasked.
    			if(i < 3 || i > n-4){
    				sb.append(chars[i]);
    			}else{
    				sb.append("*");
    			}
    		}
    	}
		return sb.toString();
    }
    
    /**
     * 显示有效邮箱
     * @param email
     * @return
     */
    public static String showEmail(String email){
    	StringBuilder sb = new StringBuilder();
    	if(TextUtils.isEmpty(email)){
    	}else{
    		String[] strs = email.split("@");
    		char[] chars = strs[0].toCharArray();
    		for (int i = 0, n = chars.length; i < n; i++) {
    			if(i<3){
    				sb.append(chars[i]);
    			}else{
    				sb.append("*");
    			}
    		}
    		sb.append("@");
    		sb.append(strs[1]);
    	}
		return sb.toString();
    }
    
	/**
	 * 格式化金额 paymentAmount
	 */
	public static String showPrice(BigDecimal price) {
		// longValue drops digits beyond the cent, so for non-negative amounts 12.5 gives 1250 and
		// "12.50", and 0.999 gives 99 and "0.99". A one-digit remainder is padded, so 3.07 gives
		// "3.07".
		long tempPrice = price.movePointRight(2).longValue();
		long integer = tempPrice / 100;
		long decimal = tempPrice % 100;
		String dec = String.valueOf(decimal);
		if(dec.length() == 1){
			dec = "0"+dec;
		}
		return integer + "." + dec;
	}

}
