// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (sign-in stand-in). Nobody is signed in by default, so
// a login answers onCancel of the registered callback. A test's own call to setTestUser(..) sets the Facebook user
// that a login then signs in: it becomes the current AccessToken and the callback gets onSuccess.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static JSONObject signedInProfile;
    private static String signedInToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test setter: the Facebook user that a login signs in; a null userId for none. */
    public static void setTestUser(String userId, String name, String token, String tokenForBusiness) {
        signedInToken = token;
        try {
            signedInProfile = userId == null ? null
                    : new JSONObject().put("id", userId).put("name", name).put("token_for_business", tokenForBusiness);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The Graph profile of the user the token belongs to, or null (read by the GraphRequest stand-in). */
    public static JSONObject getProfile(AccessToken accessToken) {
        if (signedInProfile == null || accessToken == null
                || !accessToken.getUserId().equals(signedInProfile.optString("id"))) {
            return null;
        }
        return signedInProfile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (signedInProfile == null) {
            callback.onCancel();
        } else {
            AccessToken accessToken = new AccessToken(signedInToken, signedInProfile.optString("id"));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
