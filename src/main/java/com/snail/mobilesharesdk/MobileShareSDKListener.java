/*
 * Callback contract for asynchronous results, grouped as share, auth and invite. Each group has a
 * success and a failure variant that carry a string, plus a cancel variant with no arguments.
 */
package com.snail.mobilesharesdk;

/**
 * 异步回调接口
 *             
 */
public interface MobileShareSDKListener
{
    public void onShareSuccess(String resultString);

    public void onShareFailed(String errorString);

    public void onShareCancel();

    public void onAuthSuccess(String resultString);

    public void onAuthFailed(String errorString);

    public void onAuthCancel();

    public void onInvlteSuccess(String resultString);

    public void onInvlteFailed(String errorString);

    public void onInvlteCancel();
}
