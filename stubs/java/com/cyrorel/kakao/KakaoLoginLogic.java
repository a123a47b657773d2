// Stand-in for the Kakao login glue that the Kakao SDK samples ship (kept by the billing SDK under its own package):
// it opens the Kakao session for the given Activity.
package com.cyrorel.kakao;

import android.app.Activity;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

public class KakaoLoginLogic {

	private static KakaoLoginLogic instance;

	public static KakaoLoginLogic getInstance() {
		if (instance == null) {
			instance = new KakaoLoginLogic();
		}
		return instance;
	}

	public void login(Activity activity) {
		Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, activity);
	}
}
