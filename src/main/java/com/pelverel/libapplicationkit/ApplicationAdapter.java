package com.pelverel.libapplicationkit;

import android.content.pm.PackageManager;

import com.snail.SnailApp;
import com.tortetro.joinutil.SnailAnySDKActivityWrapper;

import snail.anysdk.utils.Utils;

/**
 * The game's Application: the MobileSDK start of SnailApp, then the AnySDK's.
 */
public class ApplicationAdapter extends SnailApp {

	private static final String TAG = "ApplicationAdapter";

	private static ApplicationAdapter instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SnailAnySDKActivityWrapper.getInstance().callOnAppOnCreate(this);
	}

	/** The application's meta-data of that name in the manifest, null when it has none. */
	public static String getMetaData(String key) {
		try {
			return Utils.getMeta(key, instance);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "getMetaData " + key + " " + e);
			return null;
		}
	}
}
