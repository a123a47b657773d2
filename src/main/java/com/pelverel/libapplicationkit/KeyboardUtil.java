/*
 * Reports the soft keyboard height to a listener each time the watched view's layout changes,
 * unless the surface view reports keyboard text use. Each layout pass starts a new thread that
 * polls the window's visible frame for up to one second. It treats the gap between the root height
 * and the visible height as the keyboard. Static last-height and last-time fields, guarded by the
 * class lock, drop a repeat of the same height that arrives within 100 ms.
 */
package com.pelverel.libapplicationkit;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtil {

	private static final String TAG = "KeyboardUtil";
	
	
	
	/**
	 * The -1 starting values never match a result, which is always 0 or above, so the first
	 * callback is never suppressed.
	 */
	private static int lastKeyboardHeight = -1;
	private static long lastCallbackTime = -1;
	
	public interface KeyboardChangedListener {
		void onKeyboardChanged(int keyboardHeight);
	}
	
	
	
	public static void registerKeyboardListener(final View view, final ApplicationGLSurfaceView applicationGLSurfaceView, final KeyboardChangedListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				if (applicationGLSurfaceView.isSoftKeyboardUseText() == false) {
				
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// 获取当前键盘高度
							int keyboardHeight = waitForKeyboardPopup(view);
							
							// 回调处理的时间不能过快
							synchronized (KeyboardUtil.class) {
								long timeNow = System.currentTimeMillis();
								// Example: a height of 820 sent at time t is dropped if 820 comes
								// again at t+50 and delivered if it comes at t+150.
								if (keyboardHeight == lastKeyboardHeight && (timeNow - lastCallbackTime) < 100) {
									return;
								}
								
								// The listener runs on the worker thread, not the UI thread, and
								// while holding the class lock, so a slow listener holds up every
								// other worker.
								listener.onKeyboardChanged(keyboardHeight);
								
								lastKeyboardHeight = keyboardHeight;
								lastCallbackTime = System.currentTimeMillis();
							}
						}
					}).start();
				}
			}

			
		});
	}
	
	/**
	 * 阻塞方式等待键盘弹起并返回键盘高度，1秒内没有弹出返回0
	 * NOTE: 这个方法中有阻塞等待，不应该在UI线程中执行
	 */
	private static int waitForKeyboardPopup(View view)
	{
		int keyboardHeight = 0;
		
		long waitKeyboardBegintime = System.currentTimeMillis();
		long waitTime = 0;
		long timeoutTime = 1000; // 等待1秒，1秒内键盘没有弹出认为调用失败
		while (waitTime < timeoutTime) 
		{
			Rect r = new Rect();
			view.getWindowVisibleDisplayFrame(r);
			int screenHeight = view.getRootView().getHeight();
			// Example: a root of 1920 and a frame from 0 to 1100 give 820, which is above 640 and
			// is returned. A frame ending at 1920 gives 0, and polling continues until 1000 ms
			// have passed.
			keyboardHeight = screenHeight - (r.bottom - r.top);
			
			long waitKeyboardEndTime = System.currentTimeMillis();
			waitTime = waitKeyboardEndTime - waitKeyboardBegintime;
			
			// 如果判断键盘已经弹出，返回高度
			if (keyboardHeight > screenHeight / 3) {
				return keyboardHeight;
			}
		}
		
		return 0;
	}
}
