package com.brisato.lib.utils;

/**
 * State of a file download: 100 created, 101 started, 102 progress, 103 done, -2 failed, -3 md5 mismatch.
 */
public interface DownloadCallback {
	void onDownloadStatus(int taskId, int state, DownloadFileTask task);
}
