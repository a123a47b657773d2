package com.brisato.lib.utils;

/**
 * The download of an APK (a recommended app, an update, the controller driver).
 */
public class ApkDownloadRequest extends DownloadFileTask {

	public ApkDownloadRequest(int type, String url, String dir, String name, long totalSize, String md5) {
		super(type, url, dir, name, totalSize, md5);
	}

	public ApkDownloadRequest(ApkDownloadRequest request) {
		super(request);
	}
}
