/*
 * Packs a file or directory tree into a zip archive, and extracts a zip archive into a directory.
 * zipFolder opens the output streams and hands the source to the recursive zipFiles. zipFiles
 * names each entry by its path relative to the source's parent, so the source's own name is the
 * first component of every entry. unZipFolder walks the entries in order and rebuilds their paths
 * under the output folder, using isInsideFolder to skip any entry whose resolved path falls
 * outside it. Both public methods log or print errors instead of throwing.
 */
package com.snail.mobilesdk.core.util;

import com.snail.mobilesdk.core.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /**
     * @param srcFilePath 压缩之前文件夹路径名
     * @param zipFile     压缩之后的zip文件名字
     */
    public static void zipFolder(String srcFilePath, String zipFile) {
        // A missing source ends the call before the output file is opened, so no archive file is
        // created.
        File fileSource = new File(srcFilePath);
        if (!fileSource.exists()) {
            LogUtil.d(TAG, "srcFilePath is not find");
            return;
        }

        LogUtil.d(TAG, "zipFolder srcFilePath is " + srcFilePath);
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        try {
            out = new FileOutputStream(zipFile);
            // The source is split into its parent path, with a trailing separator, and its own
            // name: for /data/logs the parent is /data/ and the name is logs, so a file
            // /data/logs/a.txt becomes the entry logs/a.txt.
            zipOut = new ZipOutputStream(out);

            // 开始压缩
            zipFiles(fileSource.getParent() + File.separator, fileSource.getName(), zipOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipOut != null) {
                try {
                    // finish writes the archive's central directory, which a reader needs to open
                    // the zip; because it sits in finally, it runs even if zipFiles threw.
                    zipOut.finish();
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    // Closing zipOut already closes the wrapped stream; this close matters when
                    // the ZipOutputStream constructor itself failed and zipOut stayed null.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.d(TAG, "zipFolder success  file is " + zipFile);
    }

    /**
     * 解压zip文件
     *
     * @param zipFilePath 需要解压的文件路径
     * @param outFilePath 解压输出的目录路径
     */
    public static void unZipFolder(String zipFilePath, String outFilePath) {
        File fileZip = new File(zipFilePath);
        if (!fileZip.exists()) {
            LogUtil.d(TAG, "zipFile is not find");
            return;
        }

        File fileOut = new File(outFilePath);
        // The output folder is created up front, so every extracted path has an existing root to
        // be resolved against.
        if (!fileOut.exists()) {
            fileOut.mkdirs();
        }

        LogUtil.d(TAG, "unZipFolder zipFile path is " + zipFilePath);
        FileInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(zipFilePath);
            zipInputStream = new ZipInputStream(inputStream);

            ZipEntry zipEntry = null;
            String szName = "";

            // getNextEntry positions the stream at the next entry's data, so the inner read loop
            // consumes exactly one entry before read returns -1.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();

                // Directory entries end in a separator, as zipFiles writes them for empty folders;
                // logs/empty/ becomes logs/empty before the folder is created.
                if (zipEntry.isDirectory()) {
                    // strip the trailing separator of the directory name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outFilePath + File.separator + szName);
                    // An entry that resolves outside outFilePath, such as one named ../x, is
                    // logged and skipped, and extraction goes on with the next entry.
                    if (!isInsideFolder(fileOut, folder)) {
                        LogUtil.d(TAG, "skip zip entry outside output folder: " + zipEntry.getName());
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outFilePath + File.separator + szName);
                    if (!isInsideFolder(fileOut, file)) {
                        LogUtil.d(TAG, "skip zip entry outside output folder: " + szName);
                        continue;
                    }
                    // Parents are created here because zipFiles writes no entry for a non-empty
                    // directory, so a file's folder may not have been created yet.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    file.createNewFile();
                    // get the output stream of the file
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    int len = 0;
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        outputStream.write(buffer, 0, len);
                        outputStream.flush();
                    }
                    // Each file's stream is closed once its entry is copied; the finally block
                    // closes the last stream a second time, which FileOutputStream allows.
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            // Any exception, including an IOException from isInsideFolder, stops the loop, so the
            // remaining entries are not extracted; files already written stay on disk.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.d(TAG, "unZipFolder success  FilePath is " + outFilePath);
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. The target
     * passes if it equals the folder or starts with the folder plus a separator; the added
     * separator keeps /out2/a from counting as inside /out.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 压缩文件
     *
     * @param folderPath 被压缩文件所在的父目录路径
     * @param fileName   压缩文件名
     * @param zipOut     文件输出流对象
     */
    private static void zipFiles(String folderPath, String fileName, ZipOutputStream zipOut)
            throws Exception {
        if (zipOut == null) {
            return;
        }

        // folderPath already ends with a separator, so plain concatenation rebuilds the full path,
        // while fileName alone doubles as the entry name.
        File file = new File(folderPath + fileName);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(file);
            zipOut.putNextEntry(zipEntry);

            int len = 0;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            inputStream.close();
            zipOut.closeEntry();
        } else {
            // Only an empty directory gets its own entry, named with a trailing separator so that
            // readers treat it as a folder; a non-empty one is implied by its children's paths.
            String fileList[] = file.list();
            // 如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }

            // 如果有子文件遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                // Each child keeps the same folderPath and only the relative name grows, e.g.
                // logs, then logs/sub, then logs/sub/b.txt.
                zipFiles(folderPath, fileName + File.separator + fileList[i], zipOut);
            }

        }
    }
}
