/*
 * Lets a caller start or stop the download of one push message.
 */
package com.brisato.lib.utils;

public interface PushEventListener {
	
	public void startDownload(PushData data);
	
	public void stopDownload(PushData data);

}
