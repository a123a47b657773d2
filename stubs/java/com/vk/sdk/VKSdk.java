/*
 * Stand-in for com.vk.sdk.VKSdk (VK Android SDK, served only as AARs), in both API styles the project calls: 1.x
 * (initialize, authorize, VKSdkListener) and 1.6 (customInitialize, login, onActivityResult with a VKCallback).
 * Sign-in hands the request on to the VK app for a result, as the SDK does; the result that comes back signs in the
 * user a test's own call set with setTestUser, and by default answers through the failure callbacks (not available).
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vk.sdk.api.VKError;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VKSdk {

    private static final String TAG = "VKSdk";
    private static final int AUTH_REQUEST_CODE = 0x564b;

    private static String appId;
    private static VKSdkListener sdkListener;
    private static VKAccessToken testUser;
    private static JSONObject testUserProfile;

    /** A test's own call: the VK account that signs in on this device, and is signed in already (null id: none). */
    public static void setTestUser(String userId, String firstName, String lastName, String accessToken, String secret) {
        testUser = userId == null ? null : new VKAccessToken(userId, accessToken, secret);
        Map<String, Object> profile = new HashMap<>();
        profile.put("id", userId);
        profile.put("first_name", firstName);
        profile.put("last_name", lastName);
        testUserProfile = new JSONObject(profile);
        VKAccessToken.replaceToken(testUser);
    }

    /** The profile of the signed-in user, as the VK server knows it (null when nobody is signed in). */
    public static JSONObject currentUserProfile() {
        return VKAccessToken.currentToken() == null ? null : testUserProfile;
    }

    public static void initialize(VKSdkListener listener, String appIdText) {
        sdkListener = listener;
        appId = appIdText;
        Log.d(TAG, "initialize " + appId);
    }

    public static void customInitialize(Context context, int vkAppId, String apiVersion) {
        appId = String.valueOf(vkAppId);
        Log.d(TAG, "customInitialize " + appId + " " + apiVersion);
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        login(VKUIHelper.getTopActivity(), scope);
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH").setPackage("com.vkontakte.android")
                .putExtra("client_id", appId).putExtra("scope", Arrays.toString(scope));
        Log.d(TAG, "login " + intent.getExtras());
        activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    public static boolean wakeUpSession() {
        return isLoggedIn();
    }

    public static VKAccessToken getAccessToken() {
        return VKAccessToken.currentToken();
    }

    public static void logout() {
        VKAccessToken.replaceToken(null);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (signIn()) {
            callback.onResult(testUser);
        } else {
            callback.onError(new VKError("VK not available"));
        }
        return true;
    }

    static void onAuthResult(int requestCode) {
        if (requestCode == AUTH_REQUEST_CODE && !signIn()) {
            sdkListener.onAccessDenied(new VKError("VK not available"));
        }
    }

    private static boolean signIn() {
        Log.d(TAG, "sign-in result: " + (testUser == null ? "not available" : testUser.userId));
        VKAccessToken.replaceToken(testUser);
        return testUser != null;
    }
}
