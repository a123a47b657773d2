/*
 * Lists Activity lifecycle callbacks with the same signatures Activity uses, so an Activity
 * subclass meets the contract simply by overriding them.
 */
package com.tortetro.joinutil;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityCall
{
	public void onCreate(Bundle savedInstanceState);
	public void onStart();
	public void onPause();
	public void onResume();
	public void onRestart();
	public void onStop();
	public void onDestroy();
	public void onNewIntent(Intent intent);
	public void onActivityResult (int requestCode, int resultCode, Intent data);
	public void onSaveInstanceState(Bundle outState);
	public void onConfigurationChanged(Configuration newConfig);
}
