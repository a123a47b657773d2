// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.MeResponseCallback (the answer of a "me" request).
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ApiResponseCallback<UserProfile> {
}
