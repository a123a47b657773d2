/*
 * Lazily created singleton whose postLog only writes the message to the debug log; getInstance is
 * synchronized, so concurrent first calls share one instance.
 */
package com.snail.mobilesdk.core.util;

import com.snail.mobilesdk.core.log.LogUtil;

/**
 * 调试用的数据发送进度输出
 */
public class LogPoster {

    private static final String TAG = "LogPoster";

    private static LogPoster sLogPoster;

    private LogPoster() {

    }

    public static synchronized LogPoster getInstance() {
        if (sLogPoster == null) {
            sLogPoster = new LogPoster();
        }
        return sLogPoster;
    }

    public void postLog(String msg) {
        LogUtil.d(TAG, msg);
    }
}
