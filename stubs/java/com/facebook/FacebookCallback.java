/*
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK, served only as AARs).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
