// Stand-in for Twitter Kit's com.twitter.sdk.android.Twitter (sign-in stand-in). Nobody is signed in by default, so
// logIn answers failure ("Twitter not available"). A test's own call to setTestUser(..) sets the Twitter user that
// logIn then signs in and makes the active session.
package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();
    private static TwitterSession signedInUser;

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /** Test setter: the Twitter user (id, screen name, token, secret) that logIn signs in; a null name for none. */
    public static void setTestUser(long userId, String userName, String token, String secret) {
        signedInUser = userName == null ? null : new TwitterSession(userId, userName, new TwitterAuthToken(token, secret));
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static void logIn(Activity activity, Callback<TwitterSession> callback) {
        if (signedInUser == null) {
            callback.failure(new TwitterException("Twitter not available"));
        } else {
            sessionManager.setActiveSession(signedInUser);
            callback.success(new Result<TwitterSession>(signedInUser));
        }
    }

    public static void logOut() {
        sessionManager.setActiveSession(null);
    }
}
