/*
 * Wraps android.util.Log so that each call is also kept in a file. Each level method first builds
 * a line and passes it to the file cache, then sends it to logcat only when LEVEL is at or below
 * that method's level. saveToFile formats the line as an optional package name, a timestamp, the
 * level word, the tag and the message, followed by the stack trace when one is given. The private
 * overload appends the line to the shared LogDiskLruCache in the logcat folder. It does so only
 * while LEVEL is below NOTHING and external storage is mounted.
 */
package com.snail.mobilesdk.core.log;

import android.os.Environment;
import android.util.Log;

import com.snail.mobilesdk.core.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志类，对Android中的android.util.Log的一层封装，增加写入到本地文件的功能。
 * Log.ASSERT最高，相当于关闭日志功能。
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * 日志保存文件的存储路径
     */
    public static final String LOG_FOLDER = "logcat";

    /**
     * 日志输出级别NONE
     */
    public static final int NOTHING = 6;
    /**
     * 日志输出级别ERROR
     */
    public static final int ERROR = 5;
    /**
     * 日志输出级别WARNING
     */
    public static final int WARN = 4;
    /**
     * 日志输出级别INFO
     */
    public static final int INFO = 3;
    /**
     * 日志输出级别DEBUG
     */
    public static final int DEBUG = 2;
    /**
     * 日志输出级别VERBOSE
     */
    public static final int VERBOSE = 1;

    /**
     * 日志输出级别ASSERT
     */
    public static final int ASSERT = 7;

    /**
     * 当前的日志输出级别
     */
    public static int LEVEL = VERBOSE;

    /**
     * verbose 日志级别
     *
     * @param tag String
     * @param msg String
     */
    public static void v(String tag, String msg) {
        // Saving runs before the level check, so each call is written to the file whatever its
        // level, unless LEVEL is NOTHING or ASSERT.
        saveToFile("verbose", tag, msg, null);
        if (LEVEL <= VERBOSE)
            Log.v(tag, msg);
    }

    /**
     * verbose 日志级别
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void v(String tag, String msg, Throwable tr) {
        saveToFile("verbose", tag, msg, tr);
        if (LEVEL <= VERBOSE)
            Log.v(tag, msg, tr);
    }

    /**
     * debug 日志级别
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        saveToFile("debug", tag, msg, null);
        if (LEVEL <= DEBUG)
            Log.d(tag, msg);
    }

    /**
     * debug 日志级别
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void d(String tag, String msg, Throwable tr) {
        saveToFile("debug", tag, msg, tr);
        if (LEVEL <= DEBUG)
            Log.d(tag, msg, tr);
    }

    /**
     * info 日志级别
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        saveToFile("info", tag, msg, null);
        if (LEVEL <= INFO)
            Log.i(tag, msg);
    }

    /**
     * info 日志级别
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void i(String tag, String msg, Throwable tr) {
        saveToFile("info", tag, msg, tr);
        if (LEVEL <= INFO)
            Log.i(tag, msg, tr);
    }

    /**
     * warn 日志级别
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        saveToFile("warn", tag, msg, null);
        if (LEVEL <= WARN)
            Log.w(tag, msg);
    }

    /**
     * warn 日志级别
     *
     * @param tag
     * @param tr
     */
    public static void w(String tag, Throwable tr) {
        // An empty message is saved, so the line has the tag, two spaces and then the stack trace.
        saveToFile("warn", tag, "", tr);
        if (LEVEL <= WARN)
            Log.w(tag, tr);
    }

    /**
     * error 日志级别
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        saveToFile("error", tag, msg, null);
        if (LEVEL <= ERROR)
            Log.e(tag, msg);
    }

    /**
     * error 日志级别
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void e(String tag, String msg, Throwable tr) {
        saveToFile("error", tag, msg, tr);
        if (LEVEL <= ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * 保存日志文本到本地存储
     *
     * @param level
     * @param tag
     * @param msg
     * @param tr
     */
    public static void saveToFile(String level, String tag, String msg, Throwable tr) {
        StringBuilder builder = new StringBuilder();
        String value = null;
        try {
            // If this throws or returns null, the line simply starts with the timestamp.
            value = CommonUtil.getAppPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value != null) {
            builder.append(value).append(" ");
        }

        // A new formatter is made on each call, with a pattern that gives second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String currentTime = sdf.format(new Date());
        builder.append(currentTime).append(" ").append(level).append(" ").append(tag)
                .append(" ");
        if (tr != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            tr.printStackTrace(ps);
            // The stack trace goes through the platform default charset both ways, and it follows
            // the message after one space.
            String errorMsg = new String(baos.toByteArray());
            builder.append(msg).append(" ");
            builder.append(errorMsg);
        } else {
            builder.append(msg);
        }
        saveToFile(builder.toString());
    }

    /**
     * Static synchronized, so appends from all threads are serialized here, including open and
     * trimming.
     */
    private synchronized static void saveToFile(String log) {
        // Both NOTHING and ASSERT are at least NOTHING, so either one turns off file saving as
        // well as logcat output.
        if (LEVEL < NOTHING && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // A null folder path skips saving without an error.
                String cacheDir = CommonUtil.getDirPath(LOG_FOLDER);
                if (cacheDir != null) {
                    // After the first call this returns the same instance, until the cache is
                    // closed.
                    LogDiskLruCache cache = LogDiskLruCache.open(new File(cacheDir));
                    if (cache != null) {
                        cache.addOneLog(log);
                    }
                }
            } catch (Exception e) {
                // Failures are written to logcat rather than thrown, so a logging call never fails
                // its caller.
                Log.e(TAG, "method saveToFile exception message is:" + e.getMessage(), e);
            }
        }
    }
}
