/*
 * Wraps the Facebook SDK's share and app-invite dialogs in static methods. initFacebook must run
 * first: it keeps the activity, initialises the SDK and builds one ShareDialog that reports to the
 * supplied callback through the CallbackManager. The share methods check canShow for their content
 * type, then show photo or link content on that dialog. facebookInvlte builds a fresh
 * AppInviteDialog on the stored activity. Each method catches exceptions and only logs them, so
 * outcomes reach callers solely through the registered callbacks.
 */
package com.snail.mobileshare.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

public class FacebookShareUtil {

    private static final String TAG = "FacebookShareUtil";
    /**
     * Shared by all share methods; before initFacebook it is null, and the resulting exception is
     * only logged.
     */
    private static ShareDialog shareDialog;
    /**
     * Set by initFacebook and used as the host of every invite dialog.
     */
    private static Activity myActivity ;

    /**
     * 初始化
     *
     * @param activity
     */
    public static void initFacebook(Activity activity,CallbackManager callbackManager, FacebookCallback<Sharer.Result> fbCallback) {
        myActivity = activity;
        // 初始化SDK
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        shareDialog = new ShareDialog(activity); // 初始化分享对象
        // Results of any show on this dialog reach fbCallback through callbackManager.
        shareDialog.registerCallback(callbackManager, fbCallback); //注册回调
        Log.d(TAG, "initFacebook end");
    }

    /**
     * 分享本地图片到facebook
     *
     * @param path
     */
    public static void shareLocImage(String path) {
        try {
            // When photo content cannot be shown, nothing is shared and only a log line records
            // it.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                Bundle postParams = new Bundle();
                // decodeFile yields null for a missing or undecodable file, and the photo is then
                // built with that null bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .setParameters(postParams)
                        .build();
                SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(photoContent);
            } else {
                Log.d(TAG, "shareLocImage ShareDialog  not show");
            }
        } catch (Exception ex) {
            Log.d(TAG, "shareLocImage Exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 分享网络图片
     *
     * @param title
     * @param content
     * @param imgUrl
     * @param linkUrl
     */
    public static void shareWebImage(String title, String content, String imgUrl, String linkUrl) {
        try {
            // imgUrl and linkUrl are parsed into Uris; the dialog opens only if link content is
            // supported.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(content)
                        .setImageUrl(Uri.parse(imgUrl))
                        .setContentUrl(Uri.parse(linkUrl))
                        .build();
                shareDialog.show(linkContent);
            } else {
                Log.d(TAG, "shareWebImage ShareDialog  not show");
            }
        } catch (Exception ex) {
            Log.d(TAG, "shareWebImage Exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void shareText(String title, String content, String linkUrl) {
        try {
            // Same link content as shareWebImage, without the preview image.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(content)
                        .setContentUrl(Uri.parse(linkUrl))
                        .build();
                shareDialog.show(linkContent);
            } else {
                Log.d(TAG, "shareText ShareDialog  not show");
            }
        } catch (Exception ex) {
            Log.d(TAG, "shareText Exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void facebookInvlte(String appLink, String previewImgurl, CallbackManager callManager, FacebookCallback<AppInviteDialog.Result> fbCallback) {
        try {
            // A new dialog on each call, hosted by the activity from initFacebook; the callback is
            // registered before canShow, so it is attached whenever the dialog opens.
            final AppInviteDialog inviteDialog = new AppInviteDialog(myActivity);
            inviteDialog.registerCallback(callManager, fbCallback);
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLink)
                        .setPreviewImageUrl(previewImgurl)
                        .build();
                inviteDialog.show(content);
            } else {
                Log.d(TAG, "facebookInvlte AppInviteDialog not show");
            }
        } catch (Exception ex) {
            Log.d(TAG, "facebookInvlte Exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
