/*
 * Stand-in for com.vk.sdk.api.methods.VKApiUsers (VK Android SDK 1.6, served only as AARs).
 */
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers {

    public VKRequest get(VKParameters parameters) {
        return new VKRequest("users.get", parameters);
    }
}
