/*
 * Callback pair for an image download: saved path or error text.
 */
package com.tortetro.anysdk.third;

public interface DownLoadImageListener {
	public void OnDownLoadImageSuccess(String path);
	
	public void OnDownLoadImageFailure(String error);
}
