/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity's classes.jar cannot be had).
 * Only the members the project calls: the game's Activity, and UnitySendMessage, which logs and records each message
 * ({gameObject, method, message}) in place of handing it to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }

    public static List<String[]> getSentMessages() {
        return sentMessages;
    }
}
