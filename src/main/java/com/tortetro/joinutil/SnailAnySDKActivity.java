/*
 * Activity base class that forwards its lifecycle events to the SnailAnySDKActivityWrapper
 * singleton, which passes them on reflectively. Most overrides call super first and then forward.
 * onDestroy forwards first so that handlers run before the framework tears the activity down.
 * onCreate forwards nothing. Permission results skip the wrapper and go straight to
 * PermissionsManager.instance.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tortetro.anysdk.third.PermissionsManager;

public class SnailAnySDKActivity extends Activity implements IActivityCall
{
	/**
	 * Only calls super; no create event reaches the wrapper from here.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onStart()
	{
		super.onStart();
		SnailAnySDKActivityWrapper.getInstance().callOnStartFunction(this);
	}

	public void onPause()
	{
		super.onPause();
		SnailAnySDKActivityWrapper.getInstance().callOnPauseFunction(this);
	}

	public void onResume()
	{
		super.onResume();
		SnailAnySDKActivityWrapper.getInstance().callOnResumeFunction(this);
	}

	public void onRestart()
	{
		super.onRestart();
		SnailAnySDKActivityWrapper.getInstance().callOnRestartFunction(this);
	}

	public void onStop()
	{
		super.onStop();
		SnailAnySDKActivityWrapper.getInstance().callOnStopFunction(this);
	}

	/**
	 * Forwarding before super.onDestroy lets the listeners clean up while the activity is still in
	 * its pre-destroy state.
	 */
	public void onDestroy()
	{
		SnailAnySDKActivityWrapper.getInstance().callOnDestroyFunction(this);
		super.onDestroy();
	}

	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SnailAnySDKActivityWrapper.getInstance().callOnNewIntentFunction(this, intent);
	}

	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SnailAnySDKActivityWrapper.getInstance().callOnActivityResultFunction(this, requestCode, resultCode, data);
	}
	
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		SnailAnySDKActivityWrapper.getInstance().callOnSaveInstanceState(this, outState);
	}
	
	/**
	 * Permission results take a separate path to PermissionsManager rather than through the
	 * wrapper's reflective dispatch.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The wrapper method name starts with a lowercase "on", unlike its siblings.
		SnailAnySDKActivityWrapper.getInstance().callonConfigurationChanged(this, newConfig);
	}


}
