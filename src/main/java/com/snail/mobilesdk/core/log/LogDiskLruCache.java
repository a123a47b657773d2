/*
 * Keeps a capped list of log lines in memory and mirrors it to sdklogfile.log in one directory,
 * through a single shared instance. open loads any existing file into the list with readJournal
 * and then opens an append writer. If loading fails it clears the directory and starts an empty
 * file with rebuildJournal, which writes the whole list to a temp file and renames it to the log
 * file name. addOneLog appends one line to both. Once the count reaches logSize it drops the
 * oldest half and rewrites the file. close drops the writer and the shared instance, so the next
 * open reads the file again.
 */
package com.snail.mobilesdk.core.log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class LogDiskLruCache implements Closeable {

    static final String SDKLOG_FILE = "sdklogfile.log";
    static final String SDKLOG_FILE_TMP = "sdklogfile.tmp";
    private static final int IO_BUFFER_SIZE = 8192;

    /**
     * Line count at which addOneLog trims the list; it is public and mutable, so changes take
     * effect on the next add.
     */
    public static int logSize = 1000;

    /**
     * Shared instance returned by open; close sets it back to null.
     */
    public static LogDiskLruCache instance;

    private Writer sdklogWriter;
    private final File directory;

    private final File sdklogFile;
    private final File sdklogFileTmp;

    /**
     * Holds every line currently in the file, oldest first; rebuildJournal writes exactly this
     * list.
     */
    private List<String> logs = new ArrayList<String>();

    private LogDiskLruCache(File directory) {
        this.directory = directory;
        this.sdklogFile = new File(directory, SDKLOG_FILE);
        this.sdklogFileTmp = new File(directory, SDKLOG_FILE_TMP);
    }

    /**
     * Returns the existing instance untouched when one is set, so a different directory passed
     * later is ignored until close resets the instance.
     */
    public static LogDiskLruCache open(File directory)
            throws IOException {
        if (instance == null) {
            instance = new LogDiskLruCache(directory);
            if (instance.sdklogFile.exists()) {
                try {
                    instance.readJournal();
                    instance.sdklogWriter = new BufferedWriter(new FileWriter(instance.sdklogFile,
                            true), IO_BUFFER_SIZE);
                    return instance;
                } catch (IOException journalIsCorrupt) {
                    // The writer is still null here, so close does nothing and only deleteContents
                    // runs; lines already read are discarded when a fresh instance replaces this
                    // one below.
                    instance.delete();
                }
            }
            // The directory must exist before rebuildJournal can create the temp file in it.
            directory.mkdirs();
            instance = new LogDiskLruCache(directory);
            instance.rebuildJournal();
        }
        return instance;
    }

    public void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    /**
     * Deletes each entry under dir but not dir itself, recursing first because File.delete fails
     * on a non-empty directory.
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be listed.
        if(files == null) {
            throw new IllegalArgumentException("not a directory: " + dir);
        } else {
            for (File file : files) {
                if(file.isDirectory()) {
                    deleteContents(file);
                }
                if(!file.delete()) {
                    throw new IOException("failed to delete file: " + file);
                }
            }
        }
    }

    /**
     * Closes any open writer before the rename so all buffered output is flushed, then reopens the
     * file in append mode for later addOneLog calls.
     */
    public synchronized void rebuildJournal() throws IOException {
        if (sdklogWriter != null) {
            sdklogWriter.close();
        }

        Writer writer = new BufferedWriter(new FileWriter(sdklogFileTmp), IO_BUFFER_SIZE);
        if(logs != null && logs.size() > 0){
            for(String v : logs){
                writer.write(v+"\n");
            }
        }
        writer.close();
        sdklogFileTmp.renameTo(sdklogFile);
        sdklogWriter = new BufferedWriter(new FileWriter(sdklogFile, true), IO_BUFFER_SIZE);
    }

    /**
     * Reads lines until EOFException, which is the normal end. A final line with no newline is
     * lost, because readAsciiLine throws before returning it.
     */
    private void readJournal() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(sdklogFile),
                IO_BUFFER_SIZE);
        try {
            while (true) {
                logs.add(readAsciiLine(in));
            }
        } catch (EOFException eof) {
        } catch (Exception e) {
            // Any other failure rewrites the file from the lines read so far; the writer is not
            // yet set, so rebuildJournal skips closing it.
            rebuildJournal();
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Does nothing until open has set the writer. Any write failure falls back to a full rewrite
     * from the list.
     */
    public void addOneLog(String value) throws IOException {
        if (sdklogWriter != null) {
            try {
                logs.add(value);
                int size = logs.size();
                if (size >= logSize) {
                    // Size is captured first and index 0 is removed each time. With logSize 1000,
                    // the 1000th add removes 500 entries and leaves the newest 500.
                    for(int i = 0; i < size / 2; i++){
                        logs.remove(0);
                    }
                    rebuildJournal();
                } else {
                    sdklogWriter.write(value+"\n");
                    sdklogWriter.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                rebuildJournal();
            }
        }
    }


    /**
     * Each byte becomes one char, so only single-byte characters come through unchanged. For the
     * bytes a, b, 13, 10 the result is "ab", with the trailing carriage return trimmed.
     */
    public static String readAsciiLine(InputStream in) throws IOException {
        StringBuilder result = new StringBuilder(80);

        while (true) {
            int c = in.read();
            if (c == -1) {
                throw new EOFException();
            }
            if (c == 10) {
                break;
            }

            result.append((char) c);
        }

        int length = result.length();
        if (length > 0 && result.charAt(length - 1) == 13) {
            result.setLength(length - 1);
        }
        return result.toString();
    }

    /**
     * Checked exceptions from close are swallowed, while runtime exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Closes this cache. Stored values will remain on the filesystem.
     */
    @Override
    public void close() throws IOException {
        // The instance is reset only when a writer was open.
        if (sdklogWriter != null) {
            sdklogWriter.close();
            sdklogWriter = null;
            instance = null;
        }
    }


    public int getCount() {
        return logs.size();
    }

    public String getString(int index) {
        return logs.get(index);
    }

    /**
     * Returns the live list, so changes made through it are what the next rebuild writes.
     */
    public List<String> getLogs() {
        return logs;
    }
}
