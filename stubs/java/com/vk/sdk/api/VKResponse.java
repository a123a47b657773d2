/*
 * Stand-in for com.vk.sdk.api.VKResponse (VK Android SDK 1.6, served only as AARs).
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}
