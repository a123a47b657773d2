/*
 * Stand-in for com.facebook.internal.FacebookDialogBase (Facebook Android SDK, served only as AARs), the base of the
 * share dialogs. show() hands the content on as the SDK does, as an Intent to the Facebook app, and answers through the
 * registered callback: by default onError (Facebook not available); a test's own call to setTestAnswer may choose
 * cancel or success instead.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public abstract class FacebookDialogBase<CONTENT extends ShareContent, RESULT> {

    public enum Answer { NOT_AVAILABLE, CANCEL, SUCCESS }

    private static final String TAG = "FacebookDialog";
    private static Answer answer = Answer.NOT_AVAILABLE;
    private static int lastPostId;

    private final Activity activity;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    /** A test's own call: how the Facebook app answers the shares that follow. */
    public static void setTestAnswer(Answer testAnswer) {
        answer = testAnswer;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        if (callbackManager == null) {
            throw new FacebookException("registerCallback needs a CallbackManager from CallbackManager.Factory");
        }
        this.callback = callback;
    }

    public void show(CONTENT content) {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage("com.facebook.katana")
                .putExtras(content.toBundle());
        Log.d(TAG, "show " + intent.getExtras() + ", answer " + answer);
        activity.startActivity(intent);
        if (callback == null) {
            return;
        }
        if (answer == Answer.SUCCESS) {
            callback.onSuccess(createResult(String.valueOf(++lastPostId)));
        } else if (answer == Answer.CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook not available"));
        }
    }

    protected abstract RESULT createResult(String postId);
}
