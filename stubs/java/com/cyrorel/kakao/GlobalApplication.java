// Stand-in for the Kakao SDK samples' GlobalApplication: only its holder of the top Activity, which Kakao adapters read.
// It is not registered as the Application (the app's Application is com.snail.SnailApp).
package com.cyrorel.kakao;

import android.app.Activity;

public class GlobalApplication {

	private static volatile Activity currentActivity;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
