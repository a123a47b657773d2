/*
 * Stand-in for com.vk.sdk.api.VKRequest (VK Android SDK 1.6, served only as AARs). No VK server can be had, so the one
 * method the project calls, users.get, answers with the signed-in user's profile (VKSdk.setTestUser), or an error when
 * nobody is signed in.
 */
package com.vk.sdk.api;

import android.util.Log;

import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VKRequest {

    public abstract static class VKRequestListener {

        public abstract void onComplete(VKResponse response);

        public abstract void onError(VKError error);

        public abstract void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts);
    }

    private static final Map<Long, VKRequest> registered = new HashMap<>();
    private static long lastId;

    public boolean secure = true;
    public boolean useSystemLanguage = true;
    private final String methodName;
    private final VKParameters parameters;
    private long registeredId;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    public long registerObject() {
        registeredId = ++lastId;
        registered.put(registeredId, this);
        return registeredId;
    }

    public static VKRequest getRegisteredRequest(long id) {
        return registered.get(id);
    }

    public void unregisterObject() {
        registered.remove(registeredId);
    }

    public void executeWithListener(VKRequestListener listener) {
        JSONObject profile = VKSdk.currentUserProfile();
        Log.d("VKRequest", methodName + " " + parameters + " secure=" + secure + ": " + profile);
        if (profile == null) {
            listener.onError(new VKError("user authorization failed"));
        } else {
            JSONArray users = new JSONArray(Collections.singletonList(profile));
            listener.onComplete(new VKResponse(new JSONObject(Collections.singletonMap("response", users))));
        }
    }
}
