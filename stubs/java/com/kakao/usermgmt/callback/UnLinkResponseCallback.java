// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.UnLinkResponseCallback (answers the unlinked user's id).
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
