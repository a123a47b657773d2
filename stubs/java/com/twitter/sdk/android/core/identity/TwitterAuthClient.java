// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient. The Twitter stand-in answers
// logIn at once, without starting an Activity, so no Activity result is pending here.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;
import android.util.Log;

public class TwitterAuthClient {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Twitter", "no authorization pending for request " + requestCode);
    }
}
