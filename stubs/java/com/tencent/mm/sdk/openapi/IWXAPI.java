/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of WeChat's old SDK (libammsdk, not published as a plain jar);
 * WXAPIFactory makes it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
