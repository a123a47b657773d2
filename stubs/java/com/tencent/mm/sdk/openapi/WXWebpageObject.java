/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of WeChat's old SDK (libammsdk, not published as a plain jar).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("webpageUrl", webpageUrl);
    }
}
