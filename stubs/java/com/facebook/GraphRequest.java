// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers the "me" request with the profile of the user the
// LoginManager stand-in signed in (id, name, token_for_business), on the main thread; any other request answers null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and HTTP method are ignored; the SDK sends both.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse("me".equals(graphPath) ? LoginManager.getProfile(accessToken) : null));
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
