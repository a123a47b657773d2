package com.pelverel.libapplicationkit;

import com.snail.SnailApp;
import com.tortetro.joinutil.SnailAnySDKActivityWrapper;

/**
 * The game's Application: the MobileSDK start of SnailApp, then the AnySDK's.
 */
public class ApplicationAdapter extends SnailApp {

	@Override
	public void onCreate() {
		super.onCreate();
		SnailAnySDKActivityWrapper.getInstance().callOnAppOnCreate(this);
	}
}
