/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK, served only as AARs).
 * The stand-in dialogs answer through their registered callbacks at once, so no activity result ever waits for a
 * manager: onActivityResult logs what it is handed and reports that it consumed nothing.
 */
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.d("CallbackManager", "onActivityResult(" + requestCode + "," + resultCode + "): no request waits");
                    return false;
                }
            };
        }
    }
}
