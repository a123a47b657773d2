/*
 * File helpers for reading text from assets, overwriting and reading UTF-8 files in directories
 * given by CommonUtil.getDirPath, and zipping a file or folder. None of them throws; failures are
 * logged and become null, an empty string or a no-op. For a single file, zipFile first writes its
 * tail into the zip directory with tailCopy, then zips that copy.
 */
package com.snail.mobilesdk.core.util;

import com.snail.mobilesdk.core.MobileSDK;
import com.snail.mobilesdk.core.log.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.LinkedList;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 读取assets下的文本文件，不存在时返回null
     */
    public static String readFromAssets(String fileName) {
        InputStream is = null;
        try {
            is = MobileSDK.getContext().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once as UTF-8, so multi-byte characters split
            // across 1 KB reads stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.w(TAG, "read assets " + fileName + " failed: " + e.getMessage());
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * 覆盖写入 mobilesdk/dir/fileName，dir 写作 "crash" 或 "crash/" 都指向同一目录
     */
    public static void writeTo(String dir, String fileName, String content) {
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file; a null content then throws inside the
            // try and is only logged, leaving the file empty.
            fos = new FileOutputStream(new File(CommonUtil.getDirPath(trimDir(dir)), fileName));
            fos.write(content.getBytes("UTF-8"));
            fos.flush();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            close(fos);
        }
    }

    /**
     * 读取 mobilesdk/dir/fileName 的内容，文件不存在时返回""
     */
    public static String readFrom(String dir, String fileName) {
        File file = new File(CommonUtil.getDirPath(trimDir(dir)), fileName);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Trimmed, so leading and trailing whitespace and newlines in the file are not
            // returned.
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return "";
        } finally {
            close(fis);
        }
    }

    /**
     * 压缩文件或文件夹，文本文件只保留最后 maxLength 行；返回zip路径，失败返回""
     */
    public static String zipFile(String path, int maxLength) {
        if (path == null || path.length() == 0 || !new File(path).exists()) {
            LogUtil.d(TAG, "zip source not found: " + path);
            return "";
        }
        File source = new File(path);
        String zipDir = CommonUtil.getDirPath("zip");
        try {
            if (source.isFile()) {
                // For example, a file game.log is copied as game.log into the zip directory and
                // zipped there to game.log.zip; folders are zipped as they are.
                source = tailCopy(source, new File(zipDir, source.getName()), maxLength);
            }
            String zipPath = zipDir + File.separator + source.getName() + ".zip";
            ZipUtil.zipFolder(source.getPath(), zipPath);
            // Whether the zip file now exists decides success here.
            return new File(zipPath).exists() ? zipPath : "";
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    private static File tailCopy(File source, File target, int maxLines) throws Exception {
        LinkedList<String> lines = new LinkedList<>();
        BufferedReader reader = new BufferedReader(new FileReader(source));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
                if (maxLines > 0 && lines.size() > maxLines) {
                    lines.removeFirst();
                }
            }
        } finally {
            reader.close();
        }
        // Lines are rewritten with \n endings, so \r\n endings and a missing final newline in the
        // source are not preserved.
        FileWriter writer = new FileWriter(target);
        try {
            for (String line : lines) {
                writer.write(line);
                writer.write("\n");
            }
        } finally {
            writer.close();
        }
        return target;
    }

    private static String trimDir(String dir) {
        // Strips only one trailing slash: "crash/" becomes "crash", while "crash//" becomes
        // "crash/".
        return dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtil.w(TAG, e.getMessage());
            }
        }
    }
}
