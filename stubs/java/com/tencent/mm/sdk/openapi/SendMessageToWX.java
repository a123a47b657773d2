/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of WeChat's old SDK (libammsdk, not published as a plain jar).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
