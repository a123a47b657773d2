/*
 * Stand-in for com.facebook.share.model.ShareLinkContent (Facebook Android SDK, served only as AARs).
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds share the builder's Bundle; a null Uri is stored as the text "null", not null.
 */
public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent(Bundle extras) {
        super(extras);
    }

    public static final class Builder {

        private final Bundle extras = new Bundle();

        public Builder setContentTitle(String title) {
            extras.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            extras.putString("description", description);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            extras.putString("image_url", String.valueOf(imageUrl));
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            extras.putString("link", String.valueOf(contentUrl));
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(extras);
        }
    }
}
