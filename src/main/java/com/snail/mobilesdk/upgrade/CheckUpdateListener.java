/*
 * Receives the outcome of an update check as one string.
 */
package com.snail.mobilesdk.upgrade;

public interface CheckUpdateListener {

    void onCheckFinished(String result);
}
