/*
 * Callback pair reporting a downloaded image's local path or an error message.
 */
package com.snail.mobileshare.core.callback;

public interface DownLoadImageListener {

    public void OnDownLoadImageSuccess(String path);

    public void OnDownLoadImageFailure(String error);
}
