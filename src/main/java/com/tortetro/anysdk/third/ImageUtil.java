/*
 * Static file helpers for the app: copying files, clipboard text, saving bitmaps to the gallery,
 * downloading pictures and writing text files. init must be called with the Application before
 * savePhotoToDevice, and before getSdCardPath when external storage is not mounted, because both
 * use the stored context. CopyFileToFile posts its result to the main thread through a shared
 * Handler. downLoadPic instead reports on its own worker thread.
 */
package com.tortetro.anysdk.third;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class ImageUtil {
	/**
	 * Null until init; supplies the package name, content resolver, broadcasts and the
	 * internal-storage fallback.
	 */
	private static Application _context = null;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread whatever thread did
	 * the copy.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static final Logger _LOGGER = LoggerFactory.getLogger(ImageUtil.class);

	public static void init(Application context) {
		_context = context;
	}

	public static void CopyFileToFile(final String srcUrl, final String targetUrl, final String newFileName,
									  final FileCallbackListener listener) {
		try {
			// The copy itself runs on the caller's thread; only the result is posted.
			FileChannel inChannel = new FileInputStream(new File(srcUrl)).getChannel();
			FileChannel outChannel = new FileOutputStream(new File(targetUrl, newFileName)).getChannel();
			long copySize = inChannel.size();
			inChannel.transferTo(0, inChannel.size(), outChannel);
			inChannel.close();
			outChannel.close();
			// Reports the source size in bytes as text; a 2048-byte file gives "2048".
			final String resultStr = String.valueOf(copySize);
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onSuccess(resultStr);
					}
				}
			});
		} catch (final Exception e) {
			// Any exception, such as a missing source file, reaches onFailure; a null listener
			// hears nothing.
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onFailure(e.getMessage(), e);
					}
				}
			});
		}
	}

	public static void setCopy(Context content, String text) {
		ClipboardManager clm = (ClipboardManager) content
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clm.setText(text);
	}

	public static String getPaste(Context content) {
		String str = null;
		try {
			ClipboardManager c = (ClipboardManager) content
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// When the clipboard holds no text the resulting exception is caught and null is
			// returned; otherwise the text comes back trimmed.
			str = c.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static String savePhotoToDevice(Bitmap bmp, String fileName) {
		// Stays empty when bmp is null or any step fails, so callers test for an empty string.
		String fpath = "";
		if (bmp != null) {
			try {
				// Images go to <storage>/<package>/Images/, created on demand.
				File appDir = new File(getSdCardPath() + "/" + _context.getPackageName() + "/" + "Images"
						+ "/");
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
				File file = new File(appDir, fileName);
				FileOutputStream fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();

				// The file is also registered with the media store and passed to the media scanner
				// so gallery apps list it.
				MediaStore.Images.Media.insertImage(
						_context.getContentResolver(), file.getAbsolutePath(),
						fileName, null);

				Intent intent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						Uri.parse("file://" + file.getPath()));
				_context.sendBroadcast(intent);
				// Set only after every step above succeeded.
				fpath = file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fpath;
	}

	public static void downLoadPic(final String url,final String fileName, final DownLoadPicCallbackListener listener){
		try
		{
			// An empty URL is only logged; a null URL throws here and the outer catch swallows it.
			if(!url.isEmpty()){
				final String savePath =  getSdCardPath() + "/"+ "Download"
						+ "/"+"Images"+ "/";
				File file = new File(savePath);
				// The folder is created on the caller's thread before the worker starts.
				if(!file.exists()){
					file.mkdirs();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						InputStream in = null;
						FileOutputStream os = null;
						try{
							URL u = new URL(url);
							URLConnection con = u.openConnection();
							con.setConnectTimeout(10000);
							in = con.getInputStream();
							// Copies in 1024-byte chunks until read returns -1 at end of stream.
							byte[] bs = new byte[1024];
							int len;
							os = new FileOutputStream(savePath+fileName);
							while ((len = in.read(bs)) != -1) {
								os.write(bs, 0, len);
							}
							os.close();
							in.close();
							// Both listener calls run on this worker thread, not the main thread.
							listener.onDownLoadSuccess(savePath,fileName);
						}catch (Exception e) {
							e.printStackTrace();
							listener.onDownLoadFailure(e.getMessage());
						}finally {
							try {
								// Closes again in case an exception left a stream open; closing an
								// already closed stream does nothing.
								if (os != null) os.close();
								if (in != null) in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}).start();
			}else{
				_LOGGER.debug("TAG", "url is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void writeText(String path, String fileName, String textString) {
		File appDir = new File(path);
		_LOGGER.debug("TAG", "WriteText path is " + appDir);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(appDir, fileName);
		FileOutputStream outputStream = null;
		try {
			// Overwrites any existing file, because the stream is opened without append.
			outputStream = new FileOutputStream(file);
			// Encodes with the platform default charset.
			outputStream.write(textString.getBytes());
			_LOGGER.debug("TAG", "WriteText Success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getSdCardPath() {
		// Falls back to the app's internal files dir when external storage is not mounted.
		boolean exist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (exist) {
			return Environment.getExternalStorageDirectory().getPath();
		} else {
			return _context.getFilesDir().getAbsolutePath();
		}
	}

	public static interface FileCallbackListener {
		void onSuccess(String result);

		void onFailure(String message, Throwable error);
	}

	public static interface DownLoadPicCallbackListener {
		void onDownLoadSuccess(String filePath,String fileName);

		void onDownLoadFailure(String message);
	}

}
