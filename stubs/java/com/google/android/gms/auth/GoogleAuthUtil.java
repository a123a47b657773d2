// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: the OAuth token of the account signed
// in through the GoogleApiClient stand-in's test setter.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        String token = GoogleApiClient.getSignedInToken(accountName);
        if (token == null) {
            throw new GoogleAuthException("No signed-in Google account " + accountName + " for " + scope);
        }
        return token;
    }
}
