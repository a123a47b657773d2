/*
 * Stand-in for com.vk.sdk.dialogs.VKDialog (VK Android SDK 1.x, served only as AARs): the wall-post dialog. It shows
 * the text (android.R.id.text1), the first attached image (android.R.id.icon) and the link (android.R.id.text2); its
 * send button (android.R.id.button1) posts for the signed-in user (VKSdk.setTestUser) and answers
 * onVkShareComplete with the new post's id, or onVkShareFailure when nobody is signed in. Cancel answers
 * onVkShareCancel.
 */
package com.vk.sdk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKDialog extends Dialog {

    public interface VKDialogListener {

        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareFailure();
    }

    private static int lastPostId;

    private final TextView text;
    private final ImageView image;
    private final TextView link;
    private VKDialogListener listener;

    public VKDialog(Context context) {
        super(context);
        text = new TextView(context);
        text.setId(android.R.id.text1);
        image = new ImageView(context);
        image.setId(android.R.id.icon);
        link = new TextView(context);
        link.setId(android.R.id.text2);
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("Send");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(image);
        layout.addView(link);
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onVkShareCancel();
            }
        });
    }

    public VKDialog setText(String textToPost) {
        text.setText(textToPost);
        return this;
    }

    public VKDialog setAttachmentImages(VKUploadImage[] images) {
        image.setImageBitmap(images[0].image);
        return this;
    }

    public VKDialog setAttachmentLink(String linkTitle, String linkUrl) {
        link.setText(linkTitle + "\n" + linkUrl);
        return this;
    }

    public VKDialog setShareDialogListener(VKDialogListener dialogListener) {
        listener = dialogListener;
        return this;
    }

    private void post() {
        dismiss();
        VKAccessToken token = VKAccessToken.currentToken();
        Log.d("VKDialog", "post " + text.getText() + " | " + link.getText() + " by " + (token == null ? null : token.userId));
        if (token == null) {
            listener.onVkShareFailure();
        } else {
            listener.onVkShareComplete(++lastPostId);
        }
    }
}
