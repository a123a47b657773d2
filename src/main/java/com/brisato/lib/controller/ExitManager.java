package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.brisato.lib.utils.BrisatoConfig;

/**
 * The exit prompt of a game: the back key (BACK, or the pad's key of the config's back_btn) asks
 * "press again to exit" in VRTipActivity; pressed again there, the game finishes and its process ends.
 */
public class ExitManager {
    static final int REQUEST_EXIT = 100;
    static final int RESULT_EXIT = 101;

    private final Activity activity;
    private boolean closeRequested = false;

    ExitManager(final Activity activity) {
        this.activity = activity;
    }

    /** @return true when the key was the back key, which the prompt takes (down and up) */
    public boolean handleKeyEvent(final int keyCode, final int action) {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != BrisatoConfig.getInstance().backKeyCode) {
            return false;
        }
        if (action == KeyEvent.ACTION_DOWN && !closeRequested) {
            closeRequested = true;
            Intent intent = new Intent(activity, VRTipActivity.class);
            intent.putExtra("textStr", AppInstallUtil.getLanguage(activity) == 1 ? "再按一次确认退出" : "Press again to exit");
            intent.putExtra("delay", 3 * 1000);
            intent.putExtra("closeKey", keyCode);
            activity.startActivityForResult(intent, REQUEST_EXIT);
        }
        return true;
    }

    /** @return true for the prompt's result; RESULT_EXIT finishes the game and ends its process */
    public boolean handleActivityResult(final int requestCode, final int resultCode) {
        if (requestCode != REQUEST_EXIT) {
            return false;
        }
        closeRequested = false;
        if (resultCode == RESULT_EXIT) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return true;
    }
}
