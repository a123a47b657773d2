/*
 * Game activity that shows the GL view, initializes the kit, and turns keyboard height changes
 * into an onKeyboardChanged script call. Each lifecycle override calls the parent first, then
 * forwards to the GL view or the share SDK wrapper. The view's onPause and onResume stop and
 * restart its render thread.
 */
package com.pelverel.libapplicationkit;

import android.content.Intent;
import android.os.Bundle;

import com.snail.mobilesharesdk.MobileShareSDKIActivityCall;
import com.snail.mobilesharesdk.MobileShareSDKWrapper;
import com.tortetro.joinutil.SnailAnySDKActivity;

/**
 * 游戏的启动 Activity：显示 GL 视图，在 GL 线程运行脚本回调，初始化 SnailAnySDKKit，把键盘高度交给脚本，
 * 并把生命周期交给 AnySDK（父类）和分享 SDK。
 */
public class ApplicationActivity extends SnailAnySDKActivity implements MobileShareSDKIActivityCall {

	private ApplicationGLSurfaceView glSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glSurfaceView = new ApplicationGLSurfaceView(this);
		setContentView(glSurfaceView);
		SnailAnySDKKit.init(this);
		KeyboardUtil.registerKeyboardListener(glSurfaceView, glSurfaceView, new KeyboardUtil.KeyboardChangedListener() {
			@Override
			public void onKeyboardChanged(final int keyboardHeight) {
				// Queued so the script receives the height on the GL thread, where script
				// callbacks run, rather than on the listener's thread.
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						AndroidJavaBridge.getInstance().invoke("onKeyboardChanged", keyboardHeight);
					}
				});
			}
		});
	}

	public void runOnGLThread(Runnable runnable) {
		// Runnables run in queue order on the render thread; this needs onCreate to have set the
		// view first.
		glSurfaceView.queueEvent(runnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		glSurfaceView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		glSurfaceView.onResume();
		MobileShareSDKWrapper.getInstance().onResumeFunction();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MobileShareSDKWrapper.getInstance().onNewIntentFunction(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobileShareSDKWrapper.getInstance().onDestroyFunction();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MobileShareSDKWrapper.getInstance().onActivityResultFunction(requestCode, resultCode, data);
	}
}
