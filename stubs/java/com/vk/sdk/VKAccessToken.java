/*
 * Stand-in for com.vk.sdk.VKAccessToken (VK Android SDK, served only as AARs): the signed-in user's token, and the
 * current one.
 */
package com.vk.sdk;

public class VKAccessToken {

    private static VKAccessToken current;

    public String userId;
    public String accessToken;
    public String secret;

    VKAccessToken(String userId, String accessToken, String secret) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.secret = secret;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void replaceToken(VKAccessToken token) {
        current = token;
    }
}
