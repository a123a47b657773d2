/*
 * Stand-in for com.vk.sdk.VKCallback (VK Android SDK 1.6, served only as AARs).
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}
