/*
 * Holds a single constant content URI for download records, in a final class whose private
 * constructor keeps it from being instantiated.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import android.net.Uri;

/**
 * 下载记录的地址。记录保存在 SharedPreferences（见 DownloadManager），没有对应的 ContentProvider，
 * 按此地址删除记录时调用方捕获异常，文件本身已先删除。
 */
public final class Downloads {

    public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://com.snail.mobilesdk.downloads/all_downloads");

    private Downloads() {
    }
}
