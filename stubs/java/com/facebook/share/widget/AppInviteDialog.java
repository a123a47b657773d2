/*
 * Stand-in for com.facebook.share.widget.AppInviteDialog (Facebook Android SDK, served only as AARs; removed from its
 * later versions); see FacebookDialogBase.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public static final class Result extends Sharer.Result {

        Result(String postId) {
            super(postId);
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result createResult(String postId) {
        return new Result(postId);
    }
}
