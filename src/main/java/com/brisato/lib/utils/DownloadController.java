package com.brisato.lib.utils;

public interface DownloadController {
	
	public void startDownload(PushData data);
	
	public void stopDownload(PushData data);

}
