/*
 * Fetches the advertising id on a background thread through reflection and stores it in a static
 * field that getAdId reads. The listener then runs on the main thread once the attempt has ended,
 * whether or not it found an id.
 */
package com.cyrorel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 在后台线程读取 Google 广告 ID（应用带有 Google Play services 的 AdvertisingIdClient 时），
 * 完成后在主线程回调。读不到时 getAdId() 为 null。
 */
public class GoogleAdId {

	private static final String TAG = "@CyroRel." + GoogleAdId.class.getSimpleName();

	/**
	 * volatile so that the value written by the worker thread is visible to other threads that
	 * read it.
	 */
	private static volatile String adId;

	public static String getAdId() {
		return adId;
	}

	public GoogleAdId(final Context context, final OnCompleteListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// Reflection keeps the library optional: without it, ClassNotFoundException is
					// caught below and adId keeps its earlier value.
					Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					Object info = clientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
					adId = (String) info.getClass().getMethod("getId").invoke(info);
				} catch (Exception e) {
					Log.d(TAG, "advertising id not available: " + e);
				}
				// Posted after both success and failure, so the caller can always continue; the
				// listener must not be null.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				});
			}
		}.start();
	}

	public interface OnCompleteListener {
		void onComplete();
	}
}
