/*
 * Static helpers for the download package: the folder and file name come from CommonUtil and
 * HttpUtil, plus a selection string and argument for matching one column.
 */
package com.snail.mobilesdk.upgrade.downloadManager;

import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.upgrade.VersionUtil;

public class Helpers {

    // <extFiles>/mobilesdk/Download
    public static String getDownloadDir() {
        return CommonUtil.getDirPath(VersionUtil.FOLDER);
    }

    // 地址中的文件名加版本号，如 app.apk, 9.9 -> app-9.9.apk；无法确定时为 null
    public static String getDownloadFileName(String url, String version) {
        return HttpUtil.DownloadTask.getFileName(url, version);
    }

    /**
     * "path" gives "path=?"; getWhereArgsForData supplies the value for that single placeholder.
     */
    public static String getWhereClauseForData(String column) {
        return column + "=?";
    }

    public static String[] getWhereArgsForData(String path) {
        return new String[]{path};
    }
}
