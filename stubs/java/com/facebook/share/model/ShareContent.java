/*
 * Stand-in for com.facebook.share.model.ShareContent (Facebook Android SDK, served only as AARs): the base of the
 * contents a dialog shows, kept as the extras the dialog hands on to the Facebook app.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {

    private final Bundle extras;

    ShareContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle toBundle() {
        return extras;
    }
}
