/*
 * Static facade that forwards each call to FacebookShareUtil with no logic of its own. Behavior,
 * threading and error handling therefore all come from that utility. initFB is the call that hands
 * it the activity, the callback manager and the share callback.
 */
package snail.fb.share;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.snail.mobileshare.facebook.FacebookShareUtil;

/**
 * The AnySDK join's name for the share SDK's Facebook share.
 */
public class SnailFBShare {

    public static void initFB(Activity activity, CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        FacebookShareUtil.initFacebook(activity, callbackManager, callback);
    }

    public static void facebookInvlte(Activity activity, String appLink, String previewImgUrl, CallbackManager callbackManager,
                                      FacebookCallback<AppInviteDialog.Result> callback) {
        FacebookShareUtil.facebookInvlte(appLink, previewImgUrl, callbackManager, callback);
    }

    /**
     * Passes the title, content, image URL and link URL to shareWebImage unchanged and in the same
     * order.
     */
    public static void shareText(String title, String content, String imgUrl, String linkUrl) {
        FacebookShareUtil.shareWebImage(title, content, imgUrl, linkUrl);
    }
}
