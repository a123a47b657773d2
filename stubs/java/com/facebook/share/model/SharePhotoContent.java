/*
 * Stand-in for com.facebook.share.model.SharePhotoContent (Facebook Android SDK, served only as AARs).
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds keep the builder's list; later addPhoto calls change them too.
 */
public final class SharePhotoContent extends ShareContent {

    private SharePhotoContent(Bundle extras) {
        super(extras);
    }

    public static final class Builder {

        private final ArrayList<Bundle> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.extras);
            return this;
        }

        public SharePhotoContent build() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("photos", photos);
            return new SharePhotoContent(extras);
        }
    }
}
