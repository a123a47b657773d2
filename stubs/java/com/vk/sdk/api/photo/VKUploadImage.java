/*
 * Stand-in for com.vk.sdk.api.photo.VKUploadImage (VK Android SDK 1.x, served only as AARs): an image to attach.
 */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {

    public final Bitmap image;
    public final VKImageParameters parameters;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
        this.parameters = parameters;
    }
}
