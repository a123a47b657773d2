/*
 * Stand-in for com.vk.sdk.api.VKApi (VK Android SDK 1.6, served only as AARs).
 */
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
