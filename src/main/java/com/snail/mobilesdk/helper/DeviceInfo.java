/*
 * Gathers device facts for callers. Most methods forward to CommonUtil, BatteryUtil or a new
 * ProcessUtil, and the rest query Android directly. Storage sizes are read from the external
 * storage directory. Installed-app checks go through the package-name list built by getAllApps,
 * and the model checks test a lowercased Build.MODEL for substrings. No method keeps state between
 * calls.
 */
package com.snail.mobilesdk.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.BatteryUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.helper.process.ProcessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备相关信息
 */
public class DeviceInfo {

	public static final String TAG = "DeviceInfo";
	
	/**
	 * get device local ip
	 */
	public static String getIPAddress() {
		return CommonUtil.getIPAddress();
	}
	
	/**
	 * get device serial code
	 */
	public static String getSerial() {
		return CommonUtil.getSerial();
	}
	
	/**
	 * get device unique id
	 */
	public static String getDeviceID() {
		return CommonUtil.getDeviceID();
	}

	/**
	 * 获取运营商
	 */
	public static String getProviderName() {
		return CommonUtil.getProviderName();
	}

	/**
	 * 获取剩余内存
	 */
	public static long getAvailableMemorySize() {
		return CommonUtil.getAvailableMemorySize();
	}

	/**
	 * 获取总内存
	 */
	public static long getTotalMemorySize() {
		// A new ProcessUtil is created on every call, so no memory figure is kept between calls.
		ProcessUtil pu = new ProcessUtil();
		return pu.getTotalMemory();
	}

	/**
	 * 获得电池温度
	 */
	public static float getBatteryTemp() {
		return BatteryUtil.getBatteryTemp();
	}

	/**
	 * 获得电池电量
	 */
	public static int getBatteryLevel() {
		return BatteryUtil.getBatteryLevel();
	}

	/**
	 * 获取剩余sd卡空间
	 * 
	 * @return 出错时返回 0
	 */
	public static long getRestSDCardSpace() {
		long result = 0;
		try {
			// Only the external storage root is measured; getUsableSpace counts the bytes this app
			// may write there, and any exception leaves the result at 0.
			File sdcardDir = new File(Environment.getExternalStorageDirectory()
					.getPath());
			result = sdcardDir.getUsableSpace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *  获取总sd卡空间
	 * @return 出错时返回 0
	 */
	public static long getTotalSDCardSpace() {
		long result = 0;
		try {
			File sdcardDir = new File(Environment.getExternalStorageDirectory()
					.getPath());
			// getTotalSpace reports the size of the whole volume in bytes; as in
			// getRestSDCardSpace, an exception leaves the result at 0.
			result = sdcardDir.getTotalSpace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获得屏幕宽度(px)
	 */
	public static int getScreenWidth() {
		return CommonUtil.getScreenWidth();
	}

	/**
	 * 获得屏幕高度(px)
	 */
	public static int getScreenHeight() {
		return CommonUtil.getScreenHeight();
	}

	/**
	 * 获取设备所有APP列表
	 * 
	 * @return 已安装应用的包名列表
	 */
	public static List<String> getAllApps() {
		List<String> appPackageList = new ArrayList<String>();
		PackageManager pm = MobileSDK.getContext().getPackageManager();

		// Flag 0 requests no extra package details, since only package names are collected; a null
		// or empty result gives an empty list, never null.
		List<PackageInfo> packList = pm.getInstalledPackages(0);
		if (null != packList && packList.size() > 0) {
			for (PackageInfo packInfo : packList) {
				appPackageList.add(packInfo.packageName);
			}
		}

		return appPackageList;
	}

	public static boolean isRoot() {
		return CommonUtil.isRoot();
	}

	/**
	 * 获取当前网络类型
	 */
	public static String getNetworkType() {
		return CommonUtil.getNetworkType();
	}

	/**
	 * 获取操作系统名称
	 */
	public static String getOSName() {
		return "Android";
	}

	/**
	 * 获取操作系统版本号
	 */
	public static String getOSVersion() {
		return CommonUtil.getOSVersion();
	}

	/**
	 * 获得设备名称
	 */
	public static String getDeviceName() {
		return CommonUtil.getDeviceName();
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean isMountedSDCard() {
		return CommonUtil.isMountedSDCard();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		return CommonUtil.isNetworkAvailable();
	}

	/**
	 * 是否已经安装
	 */
	public static boolean isInstalled(String appPackage) {
		boolean result = false;
		if (!TextUtils.isEmpty(appPackage)) {
			// getAllApps builds a new list on every call, so this logging check and the result
			// below each query the package manager; the log line is written only when the package
			// is found.
			if (getAllApps().contains(appPackage)) {
				LogUtil.d(TAG, "app is installed: " + appPackage);
			}

			result = getAllApps().contains(appPackage);
		}

		return result;
	}

	/**
	 * (包名&&版本)是否已经安装
	 */
	public static boolean isInstalled(String appPackage, String appVersion) {
		boolean result = false;
		if (TextUtils.isEmpty(appPackage) || TextUtils.isEmpty(appVersion)) {
			return result;
		}

		// Checking the package list first means getPackageInfo is only asked about a package that
		// is installed.
		if (!getAllApps().contains(appPackage)) {
			return result;
		}

		try {
			String installedVersion = MobileSDK.getContext()
					.getPackageManager().getPackageInfo(appPackage, 0).versionName;
			LogUtil.d(TAG, "installedVersion is " + installedVersion);
			// The versions must match as exact strings, so 1.0 and 1.0.0 differ; a null
			// versionName gives false, because appVersion is known to be non-empty.
			result = appVersion.equals(installedVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 是不是obox设备
	 */
	public static boolean isObox() {
		boolean result = false;
		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			model = model.toLowerCase();
			// Lowercasing makes the match case-insensitive: a model OBOX-X1 contains obox and
			// returns true, while an empty or null model stays false.
			result = model.contains("obox") ? true : false;
		}

		return result;
	}

	/**
	 * is much phone
	 */
	public static boolean isMuchPhone() {
		boolean result = false;
		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			model = model.toLowerCase();
			// Any one of the three substrings is enough: a model W2M-Pro lowercases to w2m-pro and
			// matches.
			result = (model.contains("much") || model.contains("w3d") || model
					.contains("w2m")) ? true : false;
		}
		return result;
	}

	/**
	 * get device screen orientation
	 */
	public static int getScreenOrientation() {
		return CommonUtil.getScreenOrientation();
	}

	/**
	 * get cpu type
	 */
	public static String getCpuFramework() {
		return CommonUtil.getCpuFramework();
	}

	/**
	 * get CPU kernel number
	 */
	public static int getCpuCores() {
		return CommonUtil.getCpuCores();
	}

	/**
	 * get absolute path
	 */
	public static String getAbsolutePath() {
		return CommonUtil.getAbsolutePath();
	}
	
}
