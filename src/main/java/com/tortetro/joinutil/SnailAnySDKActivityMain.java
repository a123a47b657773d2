/*
 * Receives the lifecycle calls that SnailAnySDKActivityWrapper makes by reflection, using this
 * class's fully qualified name. It fans them out to data collection, Facebook and Kakao helper
 * singletons. The method names and parameter types here must match the strings and Class arrays
 * the wrapper passes. Restart, pause, resume, new-intent, configuration and save-state calls are
 * accepted but do nothing.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tortetro.anysdk.handler.NxCollect;
import com.tortetro.anysdk.handler.NxFacebook;
import com.tortetro.anysdk.third.ImageUtil;
import com.tortetro.anysdk.third.KakaoUtil;

import snail.anysdk.ISnailAnySDKActivity;

public class SnailAnySDKActivityMain implements ISnailAnySDKActivity
{

	/**
	 * Both singletons are fetched when this class is loaded, before any callback runs.
	 */
	public static NxFacebook _nxFaceBook = NxFacebook.getInstance();
	private static NxCollect _nxCollect = NxCollect.getInstance();
	@Override
	public void onApplicationOnCreate(Application application) {
		_nxCollect.CollectOnAppCreate(application);
		//init Imagelods
		ImageUtil.init(application);
		
	}
	
	public void callOnStart(Activity activity)
	{
		_nxCollect.CollectOnStart(activity);
	}

	public void callOnRestart(Activity activity)
	{
		
	}

	public void callOnPause(Activity activity)
	{
		
	}

	public void callOnResume(Activity activity)
	{

	}

	public void callOnStop(Activity activity)
	{
		_nxCollect.CollectOnStop(activity);
	}

	public void callOnDestroy(Activity activity)
	{
		KakaoUtil.getInstance().onDestroy();
	}

	/**
	 * The same request and result codes go to Kakao first and then to the Facebook helper.
	 */
	public void callOnActivityResult (Activity activity,int requestCode, int resultCode, Intent data)
	{
		KakaoUtil.getInstance().onActivityResult(requestCode, resultCode, data);
		_nxFaceBook.ActivityOnResult(requestCode, resultCode, data);
		
	}

	public void callOnNewIntentFunction(Activity activity, Intent intent)
	{

	}
	
	public void callOnConfigurationChanged (Activity activity, Configuration newConfig) {
		
	}

	public void callOnSaveInstanceState(Activity activity, Bundle outState) {
		
	}
}
