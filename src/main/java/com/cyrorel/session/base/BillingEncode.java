/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as hexadecimal text.
 */
package com.cyrorel.session.base;

import java.security.MessageDigest;

public class BillingEncode {

	/** 32 位小写十六进制 MD5 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives an int from 0 to 255, and %02x pads it, so -1 prints as ff and 10
				// as 0a.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
