// Stand-in for Login with Amazon's AmazonAuthorizationManager (sign-in stand-in). Nobody is signed in by default, so
// authorize() answers onCancel. A test's own call to setTestUser(..) sets the Amazon user that authorize() then
// authorizes; getProfile() and getToken() answer for the authorized user, and onError before that.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    private static String signedInUserId;
    private static String signedInEmail;
    private static String signedInToken;

    private boolean isAuthorized;

    /** Test setter: the Amazon user (user id, e-mail, access token) that authorize() authorizes; null for none. */
    public static void setTestUser(String userId, String email, String token) {
        signedInUserId = userId;
        signedInEmail = email;
        signedInToken = token;
    }

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        isAuthorized = signedInUserId != null;
        if (isAuthorized) {
            listener.onSuccess(new Bundle());
        } else {
            Bundle cause = new Bundle();
            cause.putString("cause", "Login with Amazon not available");
            listener.onCancel(cause);
        }
    }

    public void getProfile(APIListener listener) {
        if (!isAuthorized) {
            listener.onError(new AuthError("not authorized"));
            return;
        }
        Bundle profile = new Bundle();
        profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, signedInEmail);
        profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, signedInUserId);
        Bundle response = new Bundle();
        response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
        listener.onSuccess(response);
    }

    public void getToken(String[] scopes, APIListener listener) {
        if (!isAuthorized) {
            listener.onError(new AuthError("not authorized"));
            return;
        }
        Bundle response = new Bundle();
        response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, signedInToken);
        listener.onSuccess(response);
    }
}
