package com.brisato.lib.utils;

/**
 * A game hears the downloads of its pushes (type 2 image, 3 APK) through this.
 */
public interface DownloadProgressListener {
	/**
	 * downloadType 2 is an image download, 3 an APK download.
	 */
	void onDownloadStateChanged(int downloadType, int state, String pkg, DownloadFileTask task);
}
