/*
 * A lazily created single instance that holds the caller's context. getActivity casts that
 * context, so it throws ClassCastException if a non-Activity context was stored.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;

/** 保存接入方传入的上下文（游戏的 Activity） */
public class MyEngine {

	private static MyEngine engine;

	private Context context;
	private Class<?> sdkActivityClass;

	public static MyEngine getEngine() {
		// The instance is created on the first call, without locking.
		if (engine == null) {
			engine = new MyEngine();
		}
		return engine;
	}

	private MyEngine() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setSDKActivityClass(Class<?> sdkActivityClass) {
		this.sdkActivityClass = sdkActivityClass;
	}

	public Activity getActivity() {
		return (Activity) context;
	}
}
