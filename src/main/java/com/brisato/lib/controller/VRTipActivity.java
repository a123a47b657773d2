/*
 * Shows one line of white, centred text as a prompt. It finishes either when the close key is
 * pressed, after setting ExitManager.RESULT_EXIT, or when the timer posted in onCreate fires, with
 * no result set, so the caller then sees RESULT_CANCELED. onDestroy removes the pending timer.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The "press again to exit" prompt (extras textStr, delay in ms, closeKey): the close key pressed again answers
 * ExitManager.RESULT_EXIT; after the delay the prompt goes by itself.
 */
public class VRTipActivity extends Activity {
    /**
     * The Handler is created when the Activity is built, so it runs on that thread's looper, the
     * main thread.
     */
    private final Handler mHandler = new Handler();
    private int closeKey;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the close key defaults to BACK.
        closeKey = getIntent().getIntExtra("closeKey", KeyEvent.KEYCODE_BACK);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("textStr"));
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        // When the delay extra is missing, the timer defaults to 3000 ms; ExitManager passes the
        // same value.
        mHandler.postDelayed(timeout, getIntent().getIntExtra("delay", 3000));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == closeKey) {
            setResult(ExitManager.RESULT_EXIT);
            finish();
            return true;
        }
        // Every other key goes to the base Activity, so its default handling still applies, for
        // example BACK when the close key is a pad button.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timer keeps finish() from running on an Activity that has already been
        // destroyed, for example after the close key ended it early.
        mHandler.removeCallbacks(timeout);
    }
}
