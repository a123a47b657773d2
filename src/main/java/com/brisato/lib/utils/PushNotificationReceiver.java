package com.brisato.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;

/**
 * The tap on a push notification that is no link: the controller service's broadcast com.brisato.push.notification
 * with the message ("data") and its game ("game_package"). An image message opens on the SDK's page (InfoActivity,
 * view 3, source 0: its answer goes back through the controller service); a message with an APK goes to the installer.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushData data = new PushData(intent.getBundleExtra("data"));
		GlobalLog.i("PUSH NOTIFICATION OPENED: " + data);
		if (data.type == 2) {
			PushPkgUnit unit = new PushPkgUnit(context, intent.getStringExtra("game_package"));
			BrisatoRecomdServiceImpl.showPushImage(context, data, unit.imgDir + data.imageId + ".png", 0);
		} else {
			UpdateManager.install(context, new File(PushPkgUnit.getApkPath(context, data)));
		}
	}
}
