// Stand-in for the Kakao SDK's com.kakao.kakaotalk.callback.TalkResponseCallback: the answer of a KakaoTalk request, which
// a user without KakaoTalk cannot make. A failure is only logged unless the caller overrides onFailure.
package com.kakao.kakaotalk.callback;

import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.network.ErrorResult;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {

    public abstract void onNotKakaoTalkUser();

    @Override
    public void onFailure(ErrorResult errorResult) {
        Log.e("Kakao", "KakaoTalk request failed: " + errorResult);
    }
}
