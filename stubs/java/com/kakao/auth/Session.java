// Stand-in for the Kakao SDK's com.kakao.auth.Session (sign-in stand-in). Nobody is signed in by default, so open()
// answers onSessionOpenFailed ("Kakao not available"). A test's own call to setTestUser(..) sets the Kakao user whose
// session open() then opens; GameAPI answers for that user while the session is open.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    private static final Session currentSession = new Session();
    private static UserProfile signedInUser;
    private static String signedInAccessToken;

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<ISessionCallback>();
    private UserProfile openedUser;
    private String accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    /** Test setter: the Kakao user (and access token) a later open() signs in; null signs nobody in. */
    public static void setTestUser(UserProfile user, String accessToken) {
        signedInUser = user;
        signedInAccessToken = accessToken;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens the session again from the cached token, if a session is open. */
    public boolean checkAndImplicitOpen() {
        if (openedUser == null) {
            return false;
        }
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpened();
        }
        return true;
    }

    /** The stand-in opens sessions without starting an Activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void open(AuthType authType, Activity activity) {
        if (signedInUser == null) {
            KakaoException exception = new KakaoException("Kakao not available (" + authType + ")");
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpenFailed(exception);
            }
        } else {
            openedUser = signedInUser;
            accessToken = signedInAccessToken;
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpened();
            }
        }
    }

    /** The user of the open session, or null when it is closed (read by the GameAPI stand-in). */
    public UserProfile getOpenedUser() {
        return openedUser;
    }

    public void close() {
        openedUser = null;
        accessToken = null;
    }
}
