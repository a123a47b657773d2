/*
 * Finds and starts a service by intent action inside a given package, and hands out a new
 * BrisatoRecomdServiceImpl for a context. initConfigService chains the lookup with startService
 * for the app's own package.
 */
package com.brisato.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class BrisatoRecomd {
	/**
	 * Returns the first service resolved for action whose package equals pkg, or null when none
	 * match; the returned intent uses pkg as its action string and names the component explicitly.
	 */
	public static Intent getIntentServiceByName(Context context, String action, String pkg) {
		PackageManager pm = context.getPackageManager();
		Intent queryIntent = new Intent(action);
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(queryIntent, 0);
		if (resolveInfos != null) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				if (TextUtils.equals(resolveInfo.serviceInfo.packageName, pkg)) {
					Intent intent = new Intent(pkg);
					intent.setComponent(new ComponentName(pkg, resolveInfo.serviceInfo.name));
					return intent;
				}
			}
		}
		return null;
	}

	public static BrisatoRecomdService getBrisatoRecomdService(Context context) {
		return new BrisatoRecomdServiceImpl(context);
	}

	public static void initConfigService(Context context) {
		Intent i = BrisatoRecomd.getIntentServiceByName(context,
						"com.brisato.controller.service",
						context.getPackageName());
		if(i != null)
			context.startService(i);
	}
}
