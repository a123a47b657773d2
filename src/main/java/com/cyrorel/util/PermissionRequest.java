/*
 * Wraps a single runtime permission request: startRequest stores the request code and callback,
 * then either answers at once or asks the system. onResponse must receive the Activity's result
 * before the callback can fire.
 */
package com.cyrorel.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** 申请一个运行时权限；已授权（或 Android 6.0 以下）时立即回调 */
public class PermissionRequest {

	private final Activity activity;
	private int requestCode;
	private Callback callback;

	public PermissionRequest(Activity activity) {
		this.activity = activity;
	}

	public void startRequest(String permission, int requestCode, Callback callback) {
		this.requestCode = requestCode;
		this.callback = callback;
		// Below API 23 permissions are granted at install, so the callback gets true at once; the
		// short-circuit also keeps checkSelfPermission, which exists only from API 23, from being
		// called on older devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onCallback(true);
		} else {
			activity.requestPermissions(new String[]{permission}, requestCode);
		}
	}

	/** 由页面的 onRequestPermissionsResult 转交 */
	public void onResponse(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes are ignored, and a newer startRequest replaces the
		// stored code and callback.
		if (requestCode == this.requestCode && callback != null) {
			// An empty result array, as happens when the request is interrupted, counts as denied;
			// only the first result is read, matching the single permission requested.
			callback.onCallback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	public interface Callback {
		void onCallback(boolean isAllow);
	}
}
