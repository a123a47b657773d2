/*
 * GL ES 2.0 view whose renderer only sizes the viewport to the surface and clears the screen to
 * opaque black each frame; it also holds the softKeyboardUseText flag for other code to read.
 */
package com.pelverel.libapplicationkit;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 游戏画面的 GL 视图，它的 GL 线程运行脚本回调。软键盘用文本框输入时（softKeyboardUseText），引擎不需要键盘高度。
 */
public class ApplicationGLSurfaceView extends GLSurfaceView {

	private boolean softKeyboardUseText = false;

	public ApplicationGLSurfaceView(Context context) {
		super(context);
		// GLSurfaceView requires the client version to be set before setRenderer.
		setEGLContextClientVersion(2);
		setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GLES20.glClearColor(0f, 0f, 0f, 1f);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GLES20.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
		});
	}

	public boolean isSoftKeyboardUseText() {
		return softKeyboardUseText;
	}

	public void setSoftKeyboardUseText(boolean softKeyboardUseText) {
		this.softKeyboardUseText = softKeyboardUseText;
	}
}
