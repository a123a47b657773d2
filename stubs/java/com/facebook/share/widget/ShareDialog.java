/*
 * Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK, served only as AARs); see FacebookDialogBase.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity);
    }

    /** The Facebook app (or its web fallback) shows every content type the project builds. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    protected Sharer.Result createResult(String postId) {
        return new Sharer.Result(postId);
    }
}
