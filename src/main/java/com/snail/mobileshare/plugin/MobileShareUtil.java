/*
 * Instance-method facade that a host activity uses to share through several services, each
 * delegated to WeChatShareUtil, FacebookShareUtil, TwitterUtil or VkShareUtil. Each init method
 * sets up one service; for Twitter and VK it also sets a static flag and starts a login when none
 * exists. The host forwards onResume, onNewIntent, onActivityResult and onDestroy, and each of
 * these passes through only to services whose flag is set. Every public init or share method logs
 * exceptions through LogUtil instead of throwing, and any reported results arrive through
 * MobileShareSDKListener.
 */
package com.snail.mobileshare.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobileshare.facebook.FacebookShareUtil;
import com.snail.mobileshare.twitter.TwitterUtil;
import com.snail.mobileshare.vkontakte.VkShareUtil;
import com.snail.mobileshare.wechat.WeChatShareUtil;
import com.snail.mobilesharesdk.MobileShareSDKListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKDialog;

import twitter4j.Status;

public class MobileShareUtil {

    private final String TAG = "MobileShareUtil";
    /**
     * Static, so shared by all instances: initTwitter sets it, onNewIntent reads it and onDestroy
     * clears it.
     */
    private static boolean useTwitter = false;
    /**
     * Set by initVkontakte; it gates the VK forwarding in onResume, onActivityResult and
     * onDestroy.
     */
    private static boolean useVk = false;
    /**
     * Stored by initTwitter; onNewIntent resumes the Twitter flow through it.
     */
    private static TwitterUtil twitterUtil;
    /**
     * Created by initFacebook and reused by facebookInvlte, so invites register on the same
     * manager as shares; it is null before initFacebook runs.
     */
    private static CallbackManager callbackManager;

    public MobileShareUtil() {

    }

    /**
     * Passes the app id and dialog title straight to WeChatShareUtil.initWatcher.
     */
    public void initWatcher(Activity mainActivity, String appId, String dialogTitle) {

        try {
            LogUtil.d(TAG, "=========================== befour initWatcher ===========================");
            WeChatShareUtil.initWatcher(mainActivity, appId, dialogTitle);
            LogUtil.d(TAG, "=========================== after initWatcher ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " initWatcher error ", ex);
        }
    }

    public void watcherShareImages(String path, int type, int resourceIndex) {
        try {
            LogUtil.d(TAG, "=========================== befour watcherShareImages ===========================");
            // resourceIndex 1 treats path as a local file; any other value, such as 0 or 2, sends
            // path to shareWebImage. type is passed through unchanged in both cases.
            if (resourceIndex == 1) {
                WeChatShareUtil.shareLocImage(path, type);
            } else {
                WeChatShareUtil.shareWebImage(path, type);
            }
            LogUtil.d(TAG, "=========================== after watcherShareImages ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " watcherShareImages error ", ex);
        }
    }

    public void watcherShareLink(String url, String title, String text, int flag) {

        try {
            LogUtil.d(TAG, "=========================== befour watcherShareLink ===========================");
            // url, title, text and flag go to WeChatShareUtil.shareLink unchanged.
            WeChatShareUtil.shareLink(url, title, text, flag);
            LogUtil.d(TAG, "=========================== after watcherShareLink ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " watcherShareLink error ", ex);
        }
    }

    public void initFacebook(Activity mainActivity, final MobileShareSDKListener listener) {
        try {
            LogUtil.d(TAG, "=========================== befour initFacebook ===========================");
            // Each call creates a new manager, which replaces the previous one for later invites.
            callbackManager = CallbackManager.Factory.create();
            // Share results are mapped onto the listener's auth methods: success carries
            // result.toString(), cancel maps to onAuthCancel, and failure carries the exception
            // message.
            FacebookShareUtil.initFacebook(mainActivity, callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onAuthSuccess(result.toString());
                }

                @Override
                public void onCancel() {
                    listener.onAuthCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    listener.onAuthFailed(e.getMessage());
                }
            });
            LogUtil.d(TAG, "=========================== after initFacebook ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " initFacebook error ", ex);
        }
    }

    public void facebookShareText(String title, String content, String url) {
        try {
            LogUtil.d(TAG, "=========================== befour facebookShareText ===========================");
            FacebookShareUtil.shareText(title, content, url);
            LogUtil.d(TAG, "=========================== after facebookShareText ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " facebookShareText error ", ex);
        }
    }

    public void facebookShareImages(int resourceIndex, String path, String title, String content, String url) {
        try {
            LogUtil.d(TAG, "=========================== befour facebookShareImages ===========================");
            // resourceIndex 1 shares the local file at path as a photo; otherwise path becomes the
            // image URL of a link post built from title, content and url.
            if (resourceIndex == 1) {
                FacebookShareUtil.shareLocImage(path);
            } else {
                FacebookShareUtil.shareWebImage(title, content, path, url);
            }
            LogUtil.d(TAG, "=========================== after facebookShareImages ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " facebookShareImages error ", ex);
        }
    }

    public void facebookInvlte(String appLink, String previewImgurl, final MobileShareSDKListener listener) {
        try {
            LogUtil.d(TAG, "=========================== befour facebookInvlte ===========================");
            // Registers on the manager from initFacebook; invite success, cancel and error map to
            // onShareSuccess, onShareCancel and onShareFailed.
            FacebookShareUtil.facebookInvlte(appLink, previewImgurl, callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    listener.onShareSuccess(result.toString());
                }

                @Override
                public void onCancel() {
                    listener.onShareCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    listener.onShareFailed(e.getMessage());
                }
            });
            LogUtil.d(TAG, "=========================== after facebookInvlte ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " facebookInvlte error ", ex);
        }
    }

    public void initTwitter(final Activity mainActivity, String key, String secret, String title, final MobileShareSDKListener listener) {
        try {
            LogUtil.d(TAG, "=========================== befour initTwitter ===========================");
            // Set before any call that can throw, so lifecycle forwarding is on as soon as init
            // begins.
            useTwitter = true;
            twitterUtil = TwitterUtil.getInstance();
            twitterUtil.initKey(mainActivity, key, secret, title);
            // Installed before twitterLogin so the login result has a receiver; a failed auth
            // reports an empty message.
            twitterUtil.setLoginAuthTwitterCallback(new TwitterUtil.LoginAuthTwitterCallback() {
                @Override
                public void LoginOnPostExecute(String userName) {
                    listener.onAuthSuccess(userName);
                }

                @Override
                public void AuthOnPostExecuteFailed() {
                    listener.onAuthFailed("");
                }
            });
            twitterLogin();
            LogUtil.d(TAG, "=========================== after initTwitter ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " initTwitter error ", ex);
        }
    }

    private void twitterLogin() {
        try {
            LogUtil.d(TAG, "=========================== befour twitterAuthAndLogin ===========================");
            // authAndLogin is skipped when TwitterUtil already reports a login.
            if (!twitterUtil.isLogged()) {
                twitterUtil.authAndLogin();
            }
            LogUtil.d(TAG, "=========================== after twitterAuthAndLogin ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " twitterAuthAndLogin error ", ex);
        }
    }

    public void twitterShareText(String content) {
        try {
            LogUtil.d(TAG, "=========================== befour twitterShareText ===========================");
            TwitterUtil.getInstance().sendTwitterText(content, new TwitterUtil.ShareTwitterCallback() {
                @Override
                public void twitterSuccess(Boolean success, Status status) {
                }

                @Override
                public void twitterFailed(String msg) {

                }
            });
            LogUtil.d(TAG, "=========================== after twitterShareText ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " twitterShareText error ", ex);
        }
    }

    public void twitterShareImages(int resourceIndex, String path, String content, String shopLink, final MobileShareSDKListener listener) {
        try {
            LogUtil.d(TAG, "=========================== befour twitterShareImages ===========================");
            // Shared by both branches; success is reported as success.toString(), so Boolean.TRUE
            // arrives as "true".
            TwitterUtil.ShareTwitterCallback callback = new TwitterUtil.ShareTwitterCallback() {
                @Override
                public void twitterSuccess(Boolean success, Status status) {
                    listener.onShareSuccess(success.toString());
                }

                @Override
                public void twitterFailed(String msg) {
                    listener.onShareFailed(msg);
                }
            };
            // resourceIndex 1 selects the local-file upload and any other value the web-image
            // variant; content and shopLink go to both.
            if (resourceIndex == 1) {
                TwitterUtil.getInstance().shareLocImage(content, shopLink, path, callback);
            } else {
                TwitterUtil.getInstance().shareWebImage(content, shopLink, path, callback);
            }
            LogUtil.d(TAG, "=========================== after twitterShareImages ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " twitterShareImages error ", ex);
        }
    }

    public void initVkontakte(Activity mainActivity, String appId, String dialogTitle, final MobileShareSDKListener listener) {
        try {
            LogUtil.d(TAG, "=========================== befour initVkontakte ===========================");
            // Set before any call that can throw, like useTwitter in initTwitter.
            useVk = true;
            // SDK events map onto share callbacks: a captcha error or denied access reports the
            // VKError message as a failure, while an expired token reports its access token string
            // through onShareSuccess.
            VkShareUtil.initVkontakte(mainActivity, appId, dialogTitle, new VKSdkListener() {
                @Override
                public void onCaptchaError(VKError vkError) {
                    listener.onShareFailed(vkError.errorMessage);
                }

                @Override
                public void onTokenExpired(VKAccessToken vkAccessToken) {
                    listener.onShareSuccess(vkAccessToken.accessToken);
                }

                @Override
                public void onAccessDenied(VKError vkError) {
                    listener.onShareFailed(vkError.errorMessage);
                }
            });
            // Login starts only after the SDK listener is registered.
            vkLogin();
            LogUtil.d(TAG, "=========================== after initVkontakte ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " initVkontakte error ", ex);
        }
    }

    private void vkLogin() {
        try {
            LogUtil.d(TAG, "=========================== befour initVkontakte ===========================");
            // Skips the login when VkShareUtil reports an existing session.
            if (!VkShareUtil.isLogged()) {
                VkShareUtil.vkLogin();
            }
            LogUtil.d(TAG, "=========================== after initVkontakte ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " initVkontakte error ", ex);
        }
    }

    public void vkShareImages(int resourceIndex, String path, final String title, String linkText, String link, final MobileShareSDKListener sdkListener) {
        try {
            LogUtil.d(TAG, "=========================== befour vkShareImages ===========================");
            // Maps dialog results: a post id such as 12345 reaches onShareSuccess as "12345",
            // cancel goes to onShareCancel, and failure sends an empty message.
            VKDialog.VKDialogListener listener = new VKDialog.VKDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                    sdkListener.onShareSuccess(String.valueOf(postId));
                }

                public void onVkShareCancel() {
                    sdkListener.onShareCancel();
                }

                @Override
                public void onVkShareFailure() {
                    sdkListener.onShareFailed("");
                }
            };
            // resourceIndex 1 passes path as a local file to vkShareLocal; other values pass it to
            // vkShareWebImage.
            if (resourceIndex == 1) {
                VkShareUtil.vkShareLocal(title, path, linkText, link, listener);
            } else {
                VkShareUtil.vkShareWebImage(title, path, linkText, link, listener);
            }
            LogUtil.d(TAG, "=========================== after vkShareImages ===========================");
        } catch (Exception ex) {
            LogUtil.e(TAG, " vkShareImages error ", ex);
        }
    }


    /**
     * Forwards to VK only after initVkontakte has set useVk.
     */
    public void onResume() {
        if (useVk) {
            VkShareUtil.vkResume();
        }
    }

    // Twitter's auth callback comes back through the intent's data URI
    public void onNewIntent(Intent data) {
        if (useTwitter) {
            // getData returns null when the intent has no data URI, and that null is passed to
            // resume unchanged.
            Uri uri = data.getData();
            twitterUtil.resume(uri);
        }
    }

    /**
     * VK is torn down before the flags are cleared; Twitter gets no teardown here, only a flag
     * reset, so lifecycle calls pass nothing through until a new init.
     */
    public void onDestroy() {
        if (useVk) {
            VkShareUtil.vkDestroy();
        }
        useTwitter = false;
        useVk = false;
    }

    /**
     * Only VK receives activity results here, and only after initVkontakte has run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (useVk) {
            VkShareUtil.vkActivityResult(requestCode, resultCode, data);
        }
    }
}
