/*
 * Process-wide singleton that forwards each invoke, with its name and arguments, to the one
 * registered ScriptListener; calls made while no listener is set are only logged.
 */
package com.pelverel.libapplicationkit;

import java.util.Arrays;

/**
 * Java 调用游戏脚本函数的桥。引擎注册 ScriptListener，收到每一次 invoke(函数名, 参数...)。
 */
public class AndroidJavaBridge {

	private static final String TAG = "AndroidJavaBridge";

	private static final AndroidJavaBridge instance = new AndroidJavaBridge();

	private volatile ScriptListener scriptListener = null;

	public interface ScriptListener {
		void onInvoke(String functionName, Object[] args);
	}

	public static AndroidJavaBridge getInstance() {
		return instance;
	}

	public void setScriptListener(ScriptListener listener) {
		scriptListener = listener;
	}

	public void invoke(String functionName, Object... args) {
		Logger.d(TAG, "invoke " + functionName + " " + Arrays.toString(args));
		// The volatile field is read once, so a concurrent reset to null cannot slip in between
		// the check and the call.
		ScriptListener listener = scriptListener;
		if (listener != null) {
			listener.onInvoke(functionName, args);
		}
	}
}
