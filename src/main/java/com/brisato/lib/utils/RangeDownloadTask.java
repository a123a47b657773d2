/*
 * Downloads one byte range of a remote file into its slot of a shared local file. The constructor
 * fixes startPos, endPos and the expected byte count. run sends an HTTP Range request, writes the
 * body at startPos and marks the task completed only when the byte count matches. stop clears
 * isRun and closes the connection and streams, which ends a blocked read; the catch in run then
 * uses isRun to tell a stop from a real failure.
 */
package com.brisato.lib.utils;

import android.os.Bundle;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class RangeDownloadTask extends DownloadFileTask {
	protected boolean completed;
	protected long downloadedSize;
	private URL downloadUrl;
	private File file;
	private long endPos;
	private long targetSize;
	
	private long startPos;
	private RandomAccessFile outputFile;
	private HttpURLConnection connection;
	private InputStream inputStream;
	protected int id;	
	
	boolean failed;
	int maxRetries = 3;
	
	@Override
	public void stop()
	{
		GlobalLog.e("Single Download TASK REQ STOP: "+id);

		isRun = false;
		try {
			if(connection != null) {
				connection.disconnect();
				connection = null;
			}
			if(inputStream!=null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				inputStream = null;
			}
			if(outputFile!=null) {
				try {
					outputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				outputFile = null;
			}
			
		}catch(Exception e) {
			
		}
		
		super.stop();
	}
	
	/**
	 * Unlike stop, this only clears isRun; the loop in run exits at its next check after a read
	 * returns, and run then closes the connection and file itself.
	 */
	public void pauseDownload()
	{
		isRun = false;
		super.stop();
	}
	
	public RangeDownloadTask(int id ,long totalSize,String url, File file, long startPos, long endPos)
	{
		super(id,url,file.getParent(),file.getName(),totalSize);
		try {
			this.downloadUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
		this.id = id;
		
		completed = false;
		
		// An empty range, with startPos equal to endPos, is treated as already done, so run
		// returns without connecting.
		if(this.startPos == this.endPos)
		{
			completed = true;
		}
		
		// When endPos equals totalSize the range end is taken as exclusive, otherwise as
		// inclusive: with totalSize 1000, the range 0..499 gives 500 bytes, and 500..1000 gives
		// 1000-500 = 500.
		if(this.endPos == this.totalSize)
		{
			this.targetSize = this.totalSize - this.startPos;
		}
		else
		{
			this.targetSize = this.endPos - this.startPos + 1;
		}
	}

	
	@Override
	public Bundle getBundle() {
		Bundle ret = super.getBundle();
		if(ret==null) {
			ret = new Bundle();
		}
		ret.putInt("id", id);
		ret.putString("down_url", this.downloadUrl.toString());
		ret.putString("file_path", this.file.getAbsolutePath());
		ret.putLong("start_position", this.startPos);
		ret.putLong("end_position", this.endPos);
		ret.putLong("download_size", this.downloadedSize);
		ret.putBoolean("compelte", this.completed);
		ret.putBoolean("is_run", this.isRun);
		return ret;
		
	}
	
	@Override
	public void run()
	{
		try {

			if (isReqStop) {
				GlobalLog.w("HAS REQ STOP");
			} else {
				isRun = true;

				failed = false;
				// downloadedSize restarts at zero on every run, so a rerun rewrites the whole
				// range from startPos rather than resuming.
				downloadedSize = 0;

				if(completed) {
					return;
				}

				connection = (HttpURLConnection) this.downloadUrl.openConnection();
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes=" + this.startPos
						+ "-" + this.endPos);

				inputStream = connection.getInputStream();

				// Mode rwd writes each change of file content through to storage before write
				// returns.
				outputFile = new RandomAccessFile(this.file, "rwd");
				outputFile.seek(this.startPos);

				byte[] buffer = new byte[10240];
				int length = 0;


				while ((length = inputStream.read(buffer)) >= 0) {
					if (isRun == false) {
						break;
					}
					outputFile.write(buffer, 0, length);
					this.downloadedSize += length;
				}

				GlobalLog.i("S" + id + " DOWNLOAD SIZE: " + this.downloadedSize
						+ " target: " + this.targetSize);

				// A loop left early because isRun was cleared leaves completed false.
				if (this.downloadedSize == this.targetSize) {
					completed = true;
				}

				try {
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
					if (outputFile != null) {
						outputFile.close();
						outputFile = null;
					}

				} catch (Exception e) {
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = isRun;
			
		}
		
		
	}

	
}
