// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (sign-in stand-in). No Google
// account is signed in by default, so connect() answers onConnectionFailed (SERVICE_MISSING, no resolution). A test's own
// call to setTestUser(..) sets the account that connect() then connects; Plus and GoogleAuthUtil answer for it.
// APIs and scopes are names here; the stand-in offers every API it is asked for.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static String signedInPersonId;
    private static String signedInAccountName;
    private static String signedInToken;

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> connectionFailedListeners;
    private String connectedAccountName;

    /** Test setter: the Google account (person id, account name, OAuth token) signed in on the device; null for none. */
    public static void setTestUser(String personId, String accountName, String token) {
        signedInPersonId = personId;
        signedInAccountName = accountName;
        signedInToken = token;
    }

    /** The token of the signed-in account, or null for another account (read by the GoogleAuthUtil stand-in). */
    public static String getSignedInToken(String accountName) {
        return accountName != null && accountName.equals(signedInAccountName) ? signedInToken : null;
    }

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListeners = builder.connectionFailedListeners;
    }

    /**
     * Listeners run before connect() returns and again on each call; the real client connects
     * asynchronously and ignores connect() while connected or connecting.
     */
    public void connect() {
        if (signedInAccountName == null) {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
            for (OnConnectionFailedListener listener : connectionFailedListeners) {
                listener.onConnectionFailed(result);
            }
        } else {
            connectedAccountName = signedInAccountName;
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        }
    }

    /** Ends the connection; the client connects again on connect(). */
    public void disconnect() {
        connectedAccountName = null;
    }

    /** Connected while the account it connected with is still the signed-in one. */
    public boolean isConnected() {
        return connectedAccountName != null && connectedAccountName.equals(signedInAccountName);
    }

    /** The connected account's name, or null (read by the Plus stand-in). */
    public String getConnectedAccountName() {
        return isConnected() ? connectedAccountName : null;
    }

    /** The connected account's person id, or null (read by the Plus stand-in). */
    public String getConnectedPersonId() {
        return isConnected() ? signedInPersonId : null;
    }

    public static class Builder {

        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
