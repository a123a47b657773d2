/*
 * Wraps the VK SDK around one host Activity. initVkontakte stores the Activity in a static field,
 * registers it with the SDK UI helper and starts the SDK, and every later lifecycle, login and
 * share call reuses that stored Activity, so initialization must come first. Sharing opens a VK
 * share dialog with text, one PNG image attachment and a link. Local images are decoded directly.
 * Web images are first downloaded through ImageUtil while a progress dialog is shown, and the
 * share dialog is then built back on the main thread. Failures are reported through the dialog
 * listener's onVkShareFailure.
 */
package com.snail.mobileshare.vkontakte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.snail.mobileshare.core.callback.DownLoadImageListener;
import com.snail.mobileshare.core.util.ImageUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKDialog;

/**
 * VKONTAKTE 分享工具类
 * 
 */
public class VkShareUtil
{

    private static final String TAG = "VkShareUtil";

    /**
     * Permission scopes passed to VKSdk.authorize when vkLogin runs.
     */
    private static final String[] sMyScope = new String[] { "friends", "wall", "photos" };

    /**
     * Shared by all static methods; it is null until initVkontakte runs, and the lifecycle
     * forwards pass it to VKUIHelper without checking.
     */
    private static Activity myActivity;

    /**
     * Bound to the main looper, so download callbacks build and show dialogs on the UI thread
     * whatever thread they arrive on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 初始化vkontakte
     *             
     * @param myActivity 当前主的Activity 
     * @param appID      vkontakte注册的AppID
     * @param title      Dalog的标题
     * @param listener   VKSdkListener监听类
     */
    public static void initVkontakte(Activity myActivity, String appID, String title, VKSdkListener listener)
    {
        // Stored before the SDK starts, so later calls such as vkCreate or the share methods find
        // the Activity already set.
        VkShareUtil.myActivity = myActivity;
        VKUIHelper.onCreate(myActivity);
        VKSdk.initialize(listener, appID);
        // The title goes to ImageUtil, which owns the progress dialog that vkShareWebImage shows
        // and dismisses.
        ImageUtil.initUtil(myActivity, title);
    }

    /**
     * vkontakte登录
     *            
     */
    public static void vkLogin()
    {
        VKSdk.authorize(sMyScope, true, false);
    }

    /**
     * 当前是否已经登录
     *              
     * @return true-已经登录  false-未登录
     */
    public static boolean isLogged()
    {
        // The && short-circuits, so wakeUpSession is attempted only when the SDK already reports a
        // login; both must return true for the result to be true.
        return VKSdk.isLoggedIn() && VKSdk.wakeUpSession();
    }

    /**
     * 获取token
     *              
     * @return 响应的token
     */
    public static VKAccessToken getToken()
    {
        return VKSdk.getAccessToken();
    }

    /**
     * 生命周期方法
     *             
     */
    public static void vkCreate()
    {
        VKUIHelper.onCreate(myActivity);
    }

    /**
     * 生命周期方法
     *             
     */
    public static void vkResume()
    {
        VKUIHelper.onResume(myActivity);
    }

    /**
     * 生命周期方法
     *             
     */
    public static void vkDestroy()
    {
        VKUIHelper.onDestroy(myActivity);
    }

    /**
     * 回调方法
     *             
     */
    public static void vkActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards the result so the SDK receives the outcome of activities it started from the
        // stored Activity.
        VKUIHelper.onActivityResult(myActivity, requestCode, resultCode, data);
    }

    /**
     * 分享本地图片
     *             
     * @param strContent  主要内容
     * @param imgPath     图片本地地址
     * @param linkName    连接名称
     * @param linkURL     连接地址
     */
    public static void vkShareLocal(String strContent, String imgPath, String linkName, String linkURL,
            VKDialog.VKDialogListener listener)
    {
        try
        {
            // An exception from decoding or from building the dialog is caught below and turned
            // into onVkShareFailure on the given listener.
            Bitmap bitmap = ImageUtil.getBitmap(imgPath);
            new VKDialog(myActivity)
                    .setText(strContent)
                    .setAttachmentImages(new VKUploadImage[] { new VKUploadImage(bitmap, VKImageParameters.pngImage())
                    })
                    .setAttachmentLink(linkName, linkURL)
                    .setShareDialogListener(listener)
                    .show();
        }
        catch (Exception e)
        {
            Log.d(TAG, "vkShareLocal Exception " + e.getMessage());
            e.printStackTrace();
            listener.onVkShareFailure();
        }

    }

    /**
     * 分享网络图片
     *             
     * @param strContent  主要内容
     * @param imgUrl      图片网络地址
     * @param linkName    连接名称
     * @param linkURL     连接地址
     */
    public static void vkShareWebImage(final String strContent, final String imgUrl, final String linkName,
            final String linkURL, final VKDialog.VKDialogListener listener)
    {
        try
        {
            // The progress dialog shown here is dismissed in both download callbacks, on success
            // and on failure.
            ImageUtil.showDialog();
            DownLoadImageListener downLoadImageListener = new DownLoadImageListener()
            {

                public void OnDownLoadImageSuccess(final String path)
                {
                    // Posted to the main handler because the dialog has to be created and shown on
                    // the UI thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ImageUtil.dismissDialog();
                            Bitmap b = ImageUtil.getBitmap(path);
                            VKDialog dialog = new VKDialog(myActivity)
                                    .setText(strContent)
                                    .setAttachmentImages(new VKUploadImage[] { new VKUploadImage(b,
                                            VKImageParameters.pngImage()) })
                                    .setAttachmentLink(linkName, linkURL)
                                    .setShareDialogListener(listener);
                            // Besides the downloaded bitmap, the original web URL is also set on
                            // the dialog as a feature drawable URI.
                            dialog.setFeatureDrawableUri(0, Uri.parse(imgUrl));
                            dialog.show();
                        }
                    });
                }

                public void OnDownLoadImageFailure(final String error)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ImageUtil.dismissDialog();
                            Log.d(TAG, "vkShareWebImage OnDownLoadImageFailure " + error);
                            // Failure is posted to the main thread as well, so listener callbacks
                            // arrive on the UI thread in both outcomes.
                            listener.onVkShareFailure();
                        }
                    });
                }
            };
            // Returns before the image arrives; the result comes only through the listener above.
            ImageUtil.downLoadImage(imgUrl, downLoadImageListener);
        }
        catch (Exception e)
        {
            Log.d(TAG, "vkShareWebImage Exception " + e.getMessage());
            e.printStackTrace();
            listener.onVkShareFailure();
        }

    }
}
