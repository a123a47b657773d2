/*
 * Stand-in for com.facebook.share.model.SharePhoto (Facebook Android SDK, served only as AARs): one photo and its
 * parameters.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Builds share the builder's Bundle; later setters change photos already built.
 */
public final class SharePhoto {

    final Bundle extras;

    private SharePhoto(Bundle extras) {
        this.extras = extras;
    }

    public static final class Builder {

        private final Bundle extras = new Bundle();

        public Builder setBitmap(Bitmap bitmap) {
            extras.putParcelable("bitmap", bitmap);
            return this;
        }

        public Builder setParameters(Bundle parameters) {
            extras.putBundle("parameters", parameters);
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(extras);
        }
    }
}
