/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of WeChat's old SDK (libammsdk, not published as a plain jar).
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.platformtools.Util;

public class WXMediaMessage {

    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        thumbData = Util.bmpToByteArray(thumb, false);
    }

    void serialize(Bundle bundle) {
        bundle.putString("title", title);
        bundle.putByteArray("thumbData", thumbData);
        mediaObject.serialize(bundle);
    }
}
