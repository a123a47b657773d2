/*
 * Static helpers built on shared static state that initUtil must set first: a Context, an image
 * cache directory and a spinner progress dialog. downLoadImage fetches a URL on a new background
 * thread into that directory. It reuses an existing file with the same derived name and reports
 * the local path or an error through DownLoadImageListener. getBitmap decodes such a file, while
 * showDialog, dismissDialog and showToast work through the stored dialog and context.
 */
package com.snail.mobileshare.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.snail.mobileshare.core.callback.DownLoadImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil {

    private static final String TAG ="ImageUtil";
    /**
     * Cache directory ending in a slash; file names are appended to it directly, and it stays null
     * until initUtil runs.
     */
    private static String path = null;
    private static Context myContext;
    private static ProgressDialog progressDialog;

    /**
     * Must run before every helper except getBitmap, since each of them reads state set here.
     */
    public static void initUtil(Context context,String progressTitle){
        // Assigned before getPath runs, because its fallback reads myContext.getFilesDir().
        myContext = context;
        path = getPath() + "/snail/images/";
        progressDialog = new ProgressDialog(myContext);
        // Back press cannot cancel it, so it stays up until dismissDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(progressTitle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
    /**
     * Returns null for an empty path, an undecodable file or any exception; a null path throws on
     * isEmpty and lands in the catch.
     */
    public static Bitmap getBitmap(String path) {
        try {
            if (!path.isEmpty()) {
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception ex) {
            Log.d(TAG, "getBitmap Exception " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Returns at once; both listener methods are invoked on the new worker thread, not the
     * caller's thread.
     */
    public static void downLoadImage(final String imgUrl, final DownLoadImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!imgUrl.isEmpty()) {
                    // Name is the URL's hashCode in hex, an underscore, then the text after the
                    // last slash, so ".../img/logo.png" gives "<hex>_logo.png"; with no slash,
                    // lastIndexOf gives -1 and the whole URL is used.
                    String filename = Integer.toHexString(imgUrl.hashCode()) + "_" + imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(path + filename);
                        // An existing file counts as a cache hit and is reported with no network
                        // access; the finally block still runs, with both streams null.
                        if (file.exists()) {
                            listener.OnDownLoadImageSuccess(path + filename);
                            return;
                        }
                        URL url = new URL(imgUrl);
                        URLConnection con = url.openConnection();
                        // Only connecting is limited, to 10 seconds; no read timeout is set.
                        con.setConnectTimeout(10000);
                        input = con.getInputStream();
                        byte[] bs = new byte[1024];
                        // 读取到的数据长度
                        int len;
                        // 输出的文件流
                        output = new FileOutputStream(path + filename);
                        // 开始读取
                        while ((len = input.read(bs)) != -1) {
                            output.write(bs, 0, len);
                        }
                        listener.OnDownLoadImageSuccess(path + filename);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A non-null output means the file was created, so the partial file is
                        // deleted to keep the cache check from treating it as complete.
                        if (output != null) {
                            new File(path + filename).delete();
                        }
                        listener.OnDownLoadImageFailure(ex.getMessage());
                    } finally {
                        // Each close has its own try, so a failing input close does not skip
                        // closing the output.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    listener.OnDownLoadImageFailure("imgRrl is empity");
                }
            }
        }).start();
    }

    public static void showDialog(){
        // Keeps an already visible dialog from being shown a second time.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    public static void dismissDialog(){
        progressDialog.dismiss();
    }

    private static String getPath() {
        String sdcardState = Environment.getExternalStorageState();
        String sdcardPathDir;
        // Uses the external storage root when it is mounted, otherwise the app's private files
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            sdcardPathDir = Environment.getExternalStorageDirectory().getPath();
        } else {
            sdcardPathDir = myContext.getFilesDir().getAbsolutePath();
        }
        return sdcardPathDir;
    }

    public static void showToast(String msg){
            Toast.makeText(myContext, msg, Toast.LENGTH_SHORT).show();
    }
}
