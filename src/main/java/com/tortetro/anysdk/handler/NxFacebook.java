/*
 * Bridges Facebook sharing and invites to the game listener. ActivityOnCreate must run first: it
 * creates the CallbackManager and stores the listener. FacebookInvite and ActivityOnResult use
 * that manager, and the share callbacks registered there read the listener field only when they
 * fire. Outcomes are reported to the listener as integer codes.
 */
package com.tortetro.anysdk.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.tortetro.joinutil.SnailAnySDKListener;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;
import snail.fb.share.SnailFBShare;

public class NxFacebook {

    private  static final Logger _LOGGER = LoggerFactory.getLogger(NxFacebook.class);

    private static NxFacebook instance = new NxFacebook();

    public NxFacebook(){

    }
    public static NxFacebook getInstance(){
        return instance;
    }

    private CallbackManager _callbackManager;
    private SnailAnySDKListener snailAnySDKListener;

    public void ActivityOnCreate(Activity context,SnailAnySDKListener _snailAnySDKListener){
        _callbackManager = CallbackManager.Factory.create();
        snailAnySDKListener = _snailAnySDKListener;

        // Share outcomes map to listener codes 0 for error, 2 for cancel and 1 for success.
        SnailFBShare.initFB(context, _callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onError(FacebookException error) {
                _LOGGER.error("FacebookCallback->onError:"+error);

                snailAnySDKListener.OnFacebookShareResult(0);
            }

            @Override
            public void onCancel() {
                _LOGGER.debug("FacebookCallback->onCancel");

                snailAnySDKListener.OnFacebookShareResult(2);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                _LOGGER.debug("FacebookCallback->onSuccess:" + result);

                snailAnySDKListener.OnFacebookShareResult(1);
            }
        });
    }

    /**
     * Invite success sends 1; cancel and error both send -1, so the listener cannot tell them
     * apart.
     */
    public void FacebookInvite(Activity context, String appLink, String previewImgUrl) {
        SnailFBShare.facebookInvlte(context, appLink, previewImgUrl,_callbackManager,

                new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        _LOGGER.debug("facebookInvlte onSuccess");
                        snailAnySDKListener.OnFacebookInviteResult(1);
                    }

                    @Override
                    public void onCancel() {

                        _LOGGER.debug("facebookInvlte onCancel");
                        snailAnySDKListener.OnFacebookInviteResult(-1);
                    }

                    @Override
                    public void onError(FacebookException error) {

                        _LOGGER.debug("facebookInvlte onError");
                        snailAnySDKListener.OnFacebookInviteResult(-1);
                    }
                });



    }

    /**
     * Opens url in whatever app handles ACTION_VIEW, and a null or empty url does nothing;
     * startActivity throws ActivityNotFoundException if no app can handle it.
     */
    public void FacebookPraise(Activity appActivity, String url){
        if(url == null || url.isEmpty()){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        appActivity.startActivity(intent);
    }

    /**
     * context is not used; title, content, image and link go straight to SnailFBShare.shareText.
     */
    public void FacebookShare(Activity context,String title, String content, String imgURL, String contentLink){
        SnailFBShare.shareText(title, content, imgURL, contentLink);
    }

    /**
     * Must be called from the host activity's onActivityResult so the CallbackManager can route
     * dialog results to the share and invite callbacks; before ActivityOnCreate the manager is
     * null.
     */
    public void ActivityOnResult(int requestCode, int resultCode, Intent data){
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
