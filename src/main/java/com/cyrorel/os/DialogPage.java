/*
 * One page inside DialogPageActivity. attach stores the activity and arguments and builds the view
 * by calling onCreateView, so the view exists before onCreate and findViewById works there. The
 * activity then adds the view to its layout and drives onCreate, onResume, onPause and onDestroy
 * as the stack changes. Subclasses either return a layout id from createLayoutId or override
 * onCreateView.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** DialogPageActivity 中的一个页面，生命周期由页面栈驱动 */
public abstract class DialogPage {

	private static final String TAG = "@CyroRel." + DialogPage.class.getSimpleName();

	private DialogPageActivity activity;
	private Bundle pageArgs;
	private View view;
	/**
	 * Only DialogPageActivity's resumePage and pausePage change this flag. It keeps onResume and
	 * onPause paired and never repeated.
	 */
	boolean isResumed;

	void attach(DialogPageActivity activity, Bundle args) {
		this.activity = activity;
		// A null argument bundle is replaced by an empty one, so getPageArgs never returns null.
		this.pageArgs = args != null ? args : new Bundle();
		this.view = onCreateView();
	}

	View getView() {
		return view;
	}

	public Context getContext() {
		return activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public Bundle getPageArgs() {
		return pageArgs;
	}

	public IPageManager getPageManager() {
		return activity;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public int createLayoutId() {
		return 0;
	}

	public View onCreateView() {
		// The view is inflated without a parent, so the root's layout attributes are not applied.
		// The activity sizes the page from getLayoutParams instead.
		return LayoutInflater.from(getContext()).inflate(createLayoutId(), null);
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, getClass().getSimpleName() + " onCreate");
	}

	public void onResume() {
		Log.d(TAG, getClass().getSimpleName() + " onResume");
	}

	public void onPause() {
		Log.d(TAG, getClass().getSimpleName() + " onPause");
	}

	public void onDestroy() {
		Log.d(TAG, getClass().getSimpleName() + " onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, getClass().getSimpleName() + " onActivityResult(" + requestCode + "," + resultCode + ")");
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult(" + requestCode + ")");
	}

	public void onBackPressed() {
		// By default, back closes this page, which shows and resumes the page beneath or finishes
		// the activity.
		getPageManager().backward();
	}
}
