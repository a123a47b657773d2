/*
 * Stand-in for com.facebook.share.model.AppInviteContent (Facebook Android SDK, served only as AARs).
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Built contents share the builder's Bundle, so later setters change contents built before.
 */
public final class AppInviteContent extends ShareContent {

    private AppInviteContent(Bundle extras) {
        super(extras);
    }

    public static final class Builder {

        private final Bundle extras = new Bundle();

        public Builder setApplinkUrl(String applinkUrl) {
            extras.putString("applink_url", applinkUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            extras.putString("preview_image_url", previewImageUrl);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(extras);
        }
    }
}
