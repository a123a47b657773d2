/*
 * Exposes app details, mostly by forwarding to CommonUtil and MobileSDK, and computes the
 * signing-certificate fingerprint itself. getFingerPrint reads the package's signatures and hashes
 * them with the named MessageDigest algorithm, and toHexDigits turns the digest into uppercase
 * hex.
 */
package com.snail.mobilesdk.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;

import java.security.MessageDigest;

/**
 * APP相关信息
 */
public class AppInfo {

	public static final String TAG = "AppInfo";
	
	public static int getResId(String name, String type) {
		return CommonUtil.getResId(name, type);
	}

	/**
	 * 获取APP包名
	 */
	public static String getAppPackage() {
		return CommonUtil.getAppPackage();
	}

	/**
	 * 获取APP版本号
	 */
	public static String getAppVersion() {
		return CommonUtil.getAppVersion();
	}

	/**
	 * 获取APP生命周期ID
	 */
	public static String getLifeCycleId() {
		return CommonUtil.getLifeCycleId();
	}

	/**
	 * 获取APP指纹信息
	 */
	public static String getMD5FingerPrint() {
		return getFingerPrint("MD5");
	}

	/**
	 * 获取APP指纹信息
	 */
	public static String getSHA1FingerPrint() {
		return getFingerPrint("SHA1");
	}

	/**
	 * 获取应用占用的内存大小
	 */
	public static int getCostMemorySize() {
		return CommonUtil.getCostMemorySize();
	}

	/**
	 * 获取APP指纹信息
	 * 
	 * @param type 算法
	 * @return 十六进制指纹, 失败时返回 null
	 */
	private static String getFingerPrint(String type) {
		String fpString = null;
		try {
			PackageManager pm = MobileSDK.getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getAppPackage(),
					PackageManager.GET_SIGNATURES);
			Signature sigs[] = packageInfo.signatures;
			// All signatures feed one digest in array order, so an app with several signers gets
			// one combined fingerprint rather than one per certificate.
			MessageDigest mdAlgorithm = MessageDigest.getInstance(type);
			if (sigs != null) {
				for (Signature sig : sigs) {
					mdAlgorithm.update(sig.toByteArray());
				}
			}
			fpString = toHexDigits(mdAlgorithm.digest()).toString();
		} catch (Exception e) {
			// Any failure, such as an algorithm name MessageDigest does not know, is logged and
			// leaves the result null.
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return fpString;
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private static StringBuilder toHexDigits(byte[] bytes) {
		StringBuilder hexDigits = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking promotes the byte to an int without sign extension, so byte -1 (0xFF) gives
			// indices 15 and 15, i.e. FF. A 16-byte MD5 digest becomes 32 characters and a 20-byte
			// SHA1 digest becomes 40.
			hexDigits.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			hexDigits.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return hexDigits;
	}

	/**
	 * 是否为升级安装
	 */
	public static boolean isUpgradeInstall() {
		return MobileSDK.isUpgradeInstall();
	}
}
