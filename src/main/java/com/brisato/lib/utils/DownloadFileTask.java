/*
 * Downloads a URL by HTTP GET into a timestamped temp file next to the target path, reports
 * progress to the listener through state codes, checks an MD5 and renames the temp file onto the
 * target. The URL and copy constructors set state 100; run then reports 101 while connecting, 102
 * on progress, 103 on success, -2 on failure and -3 on a hash mismatch. getBundle writes the same
 * keys the Bundle constructor reads back, so a task can be rebuilt from a Bundle. run does every
 * step in order on the calling thread.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileTask extends NetworkTask {

	/**
	 * Zero or less means the size is unknown; openConnection then fills it from the response
	 * header.
	 */
	public long totalSize = 0;
	/**
	 * Only rises while copying with a known size, is reset to 0 on unknown-size progress ticks and
	 * is set to 100 on success.
	 */
	public int percent = 0;
	public long copySize = 0;
	public int downloadSpeed = 0;
	public File downloadFile;
	public String filePath;
	private String tempPath;
	private String dirName;
	private boolean supportBreakPoint = false;

	public DownloadFileTask(int id, String url, String dir, String name, long totalSize) {
		super(id, url);
		dirName = dir;
		if(dir.endsWith("/")){
			filePath = dir + name;
		}else{
			filePath = dir + "/" + name;
		}
		// The temp name is filePath plus the creation time in milliseconds plus .temp, so tasks
		// for the same target created in different milliseconds get distinct temp files.
		tempPath = filePath + "." + System.currentTimeMillis() + ".temp";
		this.totalSize = totalSize;
		state = 100;
		// The token is the final path, so tasks for the same target file share a token.
		token = filePath;
	}
	
	
	public DownloadFileTask(int id, String url, String dir, String name, long totalSize, String md5) {
		super(id, url);
		dirName = dir;
		// verify holds the expected MD5 that run compares against the downloaded file.
		verify = md5;
		if(dir.endsWith("/")){
			filePath = dir + name;
		}else{
			filePath = dir + "/" + name;
		}
		tempPath = filePath + "." + System.currentTimeMillis() + ".temp";
		this.totalSize = totalSize;
		state = 100;
		token = filePath;
	}

	/**
	 * An empty file_download_path leaves downloadFile null, so run prepares a fresh temp file
	 * instead of reusing one.
	 */
	public DownloadFileTask(Bundle bundle) {
		super(bundle);
		String fPath = bundle.getString("file_download_path");
		if(!TextUtils.isEmpty(fPath)){
			downloadFile = new File(fPath);
		}
		dirName = bundle.getString("dir_name");
		filePath = bundle.getString("file_path");
		tempPath = bundle.getString("temp_path");
		totalSize = bundle.getLong("total_size");
		percent = bundle.getInt("percent");
		copySize = bundle.getLong("copy_size");
		downloadSpeed = bundle.getInt("download_speed");
		supportBreakPoint = bundle.getBoolean("support_break_point");
	}

	/**
	 * Copies paths, size, verify, speed and token and resets state to 100; downloadFile, percent
	 * and copySize keep their zero defaults, so the copy starts with no progress.
	 */
	public DownloadFileTask(DownloadFileTask ot) {
		super(ot);
		dirName = ot.dirName;
		verify = ot.verify;
		tempPath = ot.tempPath;
		filePath = ot.filePath;
		totalSize = ot.totalSize;
		downloadSpeed = ot.downloadSpeed;
		state = 100;
		token = ot.token;
	}
	
	/**
	 * Returns null if the temp file does not exist and returns it untouched if there is no stream;
	 * FileOutputStream truncates the file, and any exception deletes the partial file and returns
	 * null.
	 */
	private File copyStream(File tmpFile, InputStream in) {
		if(tmpFile == null || !tmpFile.exists()){
			return null;
		}
		if(in == null){
			return tmpFile;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmpFile);
			byte[] buf = new byte[1024];
			int len = 0;
			// origsize marks copySize at the last unknown-size progress notification.
			long origsize = copySize;
			while((len=in.read(buf))!=-1){
				fos.write(buf, 0, len);
				copySize += len;
				
				if(totalSize>0){
					// For example copySize 512000 of totalSize 1024000 gives 50; a callback fires
					// only when this whole-number percent grows, limiting progress callbacks to
					// about one per percent.
					int p = (int) (((float)copySize/totalSize)*100);
					if(p>percent){
						percent = p;
						GlobalLog.v("P: " + p);
						state = 102;
						notifyListener();
					}
				}else{
					// With no known size, a progress callback with percent 0 fires after each run
					// of more than 20480 new bytes.
					if(copySize-origsize>20*1024){
						origsize = copySize;
						percent = 0;
						state = 102;
						notifyListener();
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if(tmpFile!=null && tmpFile.exists()){
				tmpFile.delete();
			}
			tmpFile = null;
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}
		}
		return tmpFile;
	}
	/**
	 * The first setWritable clears write access for everyone and the second restores it for the
	 * owner, leaving the file readable by all but writable and executable only by the owner.
	 */
	public static void makeAccessible(File file) {
        file.setReadable(true, false);
        file.setExecutable(true, true);
        file.setWritable(false, false);
        file.setWritable(true, true);
    }
	
	/**
	 * Returns the response stream only for HTTP 200; any other code, a bad URL or an IOException
	 * yields null, which run treats as failure.
	 */
	private InputStream openConnection() {
        InputStream in = null;
        try {
            String url = this.url;
            GlobalLog.d("DOWNLOAD URL:" + url);
            URL urlClient = new URL(url);
            urlClient.openConnection();
            HttpURLConnection connection = (HttpURLConnection) urlClient.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            if(totalSize<=0){
            	// getContentLength returns -1 when the length header is absent, so the size can
            	// stay unknown.
            	totalSize = connection.getContentLength();
            }
            int res = connection.getResponseCode();
            GlobalLog.d("DOWNLOAD RES: " + res);
            if (res == HttpURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return in;
	}
	
	/**
	 * Returns null if the directory can't be created or the temp file can't be created; the
	 * directory and its parent are made accessible only when freshly created.
	 */
	protected final File prepareTempFile() {
		File tmpFile = null;
		File dir = new File(dirName);
		if(!dir.exists()){
			if(!dir.mkdirs()){
				return null;
			}
			makeAccessible(dir.getParentFile());
			makeAccessible(dir);
		}
		File f = new File(filePath);
		File tf = new File(tempPath);
		// Removing the old target first means a previous download is gone even if this one fails.
		if (f.exists()) {
			f.delete();
		}
		if (tf.exists()) {
			tf.delete();
		}
		try {
			tf.createNewFile();
			makeAccessible(tf);
			tmpFile = tf;
			GlobalLog.i("crate temp download file: " + tf.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpFile;
	}

	@Override
	public void stop() {
		GlobalLog.e("Download TASK REQ STOP");
		// The partial file is removed before the base class handles the stop.
		if(downloadFile!=null && downloadFile.exists()){
			downloadFile.delete();
		}
		super.stop();
	}

	@Override
	protected final void notifyListener() {
		// On failure the partial file is removed and downloadFile cleared, so a later run prepares
		// a new temp file.
		if (state == -2) {
			if (downloadFile != null && downloadFile.exists()) {
				downloadFile.delete();
			}
			downloadFile = null;
		}
		// Reading the listener into a local keeps a concurrent change from nulling it between the
		// check and the call; nothing is sent unless isRun is set.
		CallbackRegistrable l = listener;
		if (isRun && l != null) {
			l.onStateChanged(state, this);
		}
	}
	
	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		// The base class may return null, in which case the fields go into a fresh Bundle.
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString("file_download_path", downloadFile!=null?downloadFile.getAbsolutePath():"");
		bundle.putString("dir_name", dirName);
		bundle.putString("file_path", filePath);
		bundle.putString("temp_path", tempPath);
		bundle.putLong("total_size", totalSize);
		bundle.putInt("percent", percent);
		bundle.putLong("copy_size", copySize);
		bundle.putInt("download_speed", downloadSpeed);
		bundle.putBoolean("support_break_point", supportBreakPoint);
		return bundle;
	}
	
	/**
	 * 下载文件主线程
	 */
	@Override
	public void run() {
		// A stop requested before run starts ends it with no callback at all.
		if(isReqStop){
			GlobalLog.e("HAS REQ STOP");
			return;
		}
		isRun = true;
		// A task restored from a Bundle already has downloadFile, so preparation is skipped.
		if (downloadFile == null) {
			downloadFile = prepareTempFile();
			if(downloadFile == null){
				state = -2;
				notifyListener();
				return;
			}
		}
		state = 101;
		notifyListener();
		InputStream is = openConnection();
        if (is == null) {
        	state = -2;
        	notifyListener();
            return;
        }
        downloadFile = copyStream(downloadFile, is);
        if (downloadFile == null) {
        	state = -2;
        	notifyListener();
			// isRun is cleared only after notifying, since notifyListener sends nothing once isRun
			// is false.
			isRun = false;
			return;
		}else{
			//下载完成，校验文件
			String fPath= downloadFile.getAbsolutePath();
			String fMd5 = Md5Utils.md5(downloadFile);
			// Verification passes when either hash is missing or has 3 characters or fewer, or
			// when they match; a task built without md5 has verify null and always passes.
			if(fMd5 == null || verify == null || verify.length()<=3 || fMd5.length()<=3 || TextUtils.equals(verify, fMd5)){
				//校验通过
				GlobalLog.i("DOWNLOAD PASS VERIFY: " + fPath);
				// The temp file is moved onto filePath before success is reported.
				downloadFile.renameTo(new File(filePath));
				state = 103;
				percent = 100;
				notifyListener();
				isRun = false;
			}else{
				//校验失败
				state = -3;
				GlobalLog.e("DOWNLOAD NO PASS VERIFY");
				// notifyListener deletes the file only for state -2, so a mismatch deletes it here
				// before notifying.
				downloadFile.delete();
				notifyListener();
				isRun = false;
				return;
			}
		}
	}

	@Override
	public String toString() {
		return "DownloadFileTask [dirName=" + dirName + ", filePath="
				+ filePath + ", tempPath=" + tempPath + ", totalSize="
				+ totalSize + ", percent=" + percent + ", copySize="
				+ copySize + "]";
	}
	
	
}
