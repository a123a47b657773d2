package com.brisato.lib.utils;

import android.os.Bundle;

/**
 * State of a file download: 100 created, 101 started, 102 progress, 103 done, -2 failed, -3 md5 mismatch;
 * data is the task's bundle taken when the state was reported.
 */
public interface DownloadCallback {
	void onDownloadStatus(int taskId, int state, DownloadFileTask task, Bundle data);
}
