package com.tortetro.anysdk.third;

public interface DownLoadImageListener {
	public void OnDownLoadImageSuccess(String paramStr);
	
	public void OnDownLoadImageFailure(String paramStr);
}
