/*
 * Encrypts and decrypts the account list text with AES in ECB mode with PKCS5 padding, using a key
 * fixed in this class. The ciphertext travels as Base64 with no line breaks, and decrypt expects
 * exactly that form.
 */
package com.cyrorel.data;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 账号列表的加密存储（AES + Base64） */
public class AccountAes {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecretKeySpec KEY = new SecretKeySpec("@CyroRel.Account".getBytes(UTF8), "AES");
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			// Encryption failures become unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bad Base64, wrong padding or a foreign key all throw to the caller, who must decide what a
	 * broken list means.
	 */
	public static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY);
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
	}
}
