/*
 * Computes the MD5 of a file or stream as 32 lowercase hex characters; any failure is logged and
 * returns an empty string instead of a hash.
 */
package com.snail.mobilesdk.core.encrypt;

import com.snail.mobilesdk.core.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件MD5计算
 */
public class MD5Helper {

    private static final String TAG = "MD5Helper";

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String getFileMD5(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return getInputStreamMD5(fis);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtil.w(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks but leaves closing to the caller, as getFileMD5
     * does in its finally block.
     */
    public static String getInputStreamMD5(InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, high nibble first; the masks stop sign
                // extension, so byte -1 (0xff) gives "ff".
                sb.append(HEX_DIGITS[(b & 0xf0) >>> 4]).append(HEX_DIGITS[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return "";
        }
    }
}
