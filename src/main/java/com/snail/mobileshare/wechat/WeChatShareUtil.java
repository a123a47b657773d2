/*
 * Shares images and links to WeChat through the IWXAPI client that initWatcher creates and
 * registers. initWatcher also stores the Context and sets up ImageUtil, so every share method
 * depends on it having run first. Each share checks that the WeChat app is installed and shows a
 * toast when it is not; otherwise it builds a SendMessageToWX request. Image shares go through
 * sendToWeChater, which attaches the full image plus a 100×100 thumbnail, while links carry a
 * thumbnail decoded from an app resource. The scene is the caller's shareToWecharMode, passed
 * through unchanged, and errors are only logged.
 */
package com.snail.mobileshare.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.snail.mobileshare.core.callback.DownLoadImageListener;
import com.snail.mobileshare.core.util.ImageUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

/**
 * 微信watcher分享工具类
 *             
 */
public class WeChatShareUtil
{
    private static final String TAG = "WeChatShareUtil";

    /**
     * Null until initWatcher runs; each share method calls it directly.
     */
    private static IWXAPI iwxapi;

    private static String watcherID = "";

    /**
     * Used by shareLink to resolve the thumbnail resource within the app's own package.
     */
    private static Context myContext;

    /**
     *  初始化 watcher
     *             
     * @param context       context
     * @param applicationID WatcherID
     * @param dialogTitle   Dalog的标题
     */
    public static void initWatcher(Context context, String applicationID, String dialogTitle)
    {
        myContext = context;
        watcherID = applicationID;
        // The same application ID is used to create the client and then to register it, before any
        // request is sent.
        iwxapi = WXAPIFactory.createWXAPI(myContext, watcherID, false);
        iwxapi.registerApp(watcherID);
        ImageUtil.initUtil(context, dialogTitle);
        Log.d(TAG, "initWatcher end");
    }

    /**
     *  分享微信网络图片
     *             
     * @param strURL         图片网络地址
     * @param shareToWecharMode 朋友圈 或 好友       
     */
    public static void shareWebImage(String strURL, final int shareToWecharMode)
    {
        try
        {
            // The install check happens before the download starts, so nothing is fetched when
            // WeChat is missing.
            if (iwxapi.isWXAppInstalled())
            {
                DownLoadImageListener downLoadImageListener = new DownLoadImageListener()
                {

                    public void OnDownLoadImageSuccess(String path)
                    {
                        // Runs when the download finishes; the file is decoded and sent on
                        // whatever thread delivers the callback.
                        sendToWeChater(BitmapFactory.decodeFile(path), shareToWecharMode);
                    }

                    public void OnDownLoadImageFailure(String error)
                    {
                        // A failed download is only logged, and neither the user nor the caller is
                        // told.
                        Log.d(TAG, " shareWebImage OnDownLoadImageFailure error " + error);
                    }
                };
                // Asynchronous: the "end" log below runs right after the download is requested,
                // not after the share is sent.
                ImageUtil.downLoadImage(strURL, downLoadImageListener);
            }
            else
            {
                ImageUtil.showToast("请先安装微信客户端");
            }

        }
        catch (Exception e)
        {
            Log.d(TAG, "shareWebImage Exception " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "shareWebImage end");
    }

    /**
     *  分享微信本地图片
     *             
     * @param strURL         图片本地地址
     * @param shareToWecharMode 朋友圈 或 好友       
     */
    public static void shareLocImage(String strURL, final int shareToWecharMode)
    {
        try
        {
            if (iwxapi.isWXAppInstalled())
            {
                File f = new File(strURL);
                // Checked before decoding, so a missing file produces a toast instead of a null
                // bitmap reaching sendToWeChater.
                if (!f.exists())
                {
                    ImageUtil.showToast("图片不存在");
                    return;
                }
                sendToWeChater(BitmapFactory.decodeFile(strURL), shareToWecharMode);
            }
            else
            {
                ImageUtil.showToast("请先安装微信客户端");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "shareLocImage Exception " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "shareLocImage end");

    }

    /**
     *  分享微信连接地址
     *             
     * @param strURL          连接地址
     * @param strTitle          连接标题
     * @param strImageResource  图片资源
     * @param shareToWecharMode    朋友圈 或 好友       
     */
    public static void shareLink(String strURL, String strTitle, String strImageResource, final int shareToWecharMode)
    {
        try
        {
            // Null or empty URLs are rejected before the client is touched, so this toast appears
            // even when WeChat is not installed.
            if (strURL == null || "".equals(strURL))
            {
                ImageUtil.showToast("连接地址不正确");
            }
            else if (iwxapi.isWXAppInstalled())
            {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = strURL;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = strTitle;
                // getIdentifier with a null type and a null package expects a full
                // "package:type/name" string, so strImageResource must supply everything after the
                // package. For example, com.example plus ":drawable/icon" gives
                // com.example:drawable/icon, and an unknown name yields 0.
                int resid = myContext.getResources().getIdentifier(myContext.getPackageName() + strImageResource, null, null);
                msg.setThumbImage(BitmapFactory.decodeResource(myContext.getResources(), resid));

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds becomes the transaction string, so two requests
                // made in the same millisecond share the value.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = shareToWecharMode;
                iwxapi.sendReq(req);
            }
            else
            {
                ImageUtil.showToast("请先安装微信客户端");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "shareLink Exception " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "shareLink end");
    }

    /**
     * Builds an image message: the full bitmap goes into a WXImageObject, and a scaled 100×100
     * copy becomes the thumbnail bytes.
     */
    private static void sendToWeChater(Bitmap bitmap, int shareToWecharMode)
    {
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is made before recycle, because recycling frees the source pixels and
        // scaling afterwards would throw.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The mode value becomes the scene unchanged, choosing between friend chat and the
        // timeline as the caller passed it.
        req.scene = shareToWecharMode;
        iwxapi.sendReq(req);
    }

}
