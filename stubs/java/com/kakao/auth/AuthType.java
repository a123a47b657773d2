// Stand-in for the Kakao SDK's com.kakao.auth.AuthType (the ways a Kakao session can be opened).
package com.kakao.auth;

public enum AuthType {
    KAKAO_ACCOUNT,
    KAKAO_LOGIN_ALL,
    KAKAO_TALK
}
