/*
 * Stand-in for com.vk.sdk.api.photo.VKImageParameters (VK Android SDK 1.x, served only as AARs): how an image is sent.
 */
package com.vk.sdk.api.photo;

public class VKImageParameters {

    private final String fileExtension;

    private VKImageParameters(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png");
    }

    @Override
    public String toString() {
        return fileExtension;
    }
}
