// Stand-in for OneStore IAP's com.skplanet.dodo.IapResponse: the plug-in's answer, a JSON text.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {

    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return content;
    }
}
