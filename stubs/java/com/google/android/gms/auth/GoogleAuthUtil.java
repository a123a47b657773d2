// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: the OAuth token of the account signed
// in through the GoogleApiClient stand-in's test setter, unless a test's own call to setTestConsent(..) asks for the user's
// consent first.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public class GoogleAuthUtil {

    private static Intent consent;

    /** Test setter: the consent screen the user must pass before a token is given; null for none. */
    public static void setTestConsent(Intent intent) {
        consent = intent;
    }

    /**
     * No main-thread check; Play services throws IllegalStateException there.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (consent != null) {
            throw new UserRecoverableAuthException("Consent needed for " + scope, consent);
        }
        String token = GoogleApiClient.getSignedInToken(accountName);
        if (token == null) {
            throw new GoogleAuthException("No signed-in Google account " + accountName + " for " + scope);
        }
        return token;
    }
}
