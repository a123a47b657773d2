/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXImageObject of WeChat's old SDK (libammsdk, not published as a plain jar):
 * it takes the image's bytes at once, so the caller may recycle the bitmap.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = Util.bmpToByteArray(bitmap, false);
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("imageData", imageData);
    }
}
