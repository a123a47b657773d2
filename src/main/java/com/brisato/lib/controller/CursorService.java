package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A mouse cursor over the game for a pad: an image on top of the Activity's window, moved by the right stick;
 * button A touches the game where it points.
 */
public class CursorService {
    private static final float SPEED = 20;

    private final Context mContext;
    private int resId = -1;
    private ImageView cursor;
    private float x;
    private float y;

    CursorService(final Context context) {
        this.mContext = context;
    }

    public void setCursorResource(final int resId) {
        this.resId = resId;
        if (cursor != null) {
            cursor.setImageResource(resId);
        }
    }

    /** Shows the cursor in the middle of the window, with the image, or the one set before when resId is not one. */
    public void createCursor(final int resId) {
        if (resId > 0) {
            setCursorResource(resId);
        }
        if (cursor != null || !(mContext instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        cursor = new ImageView(mContext);
        cursor.setImageResource(this.resId);
        decor.addView(cursor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        x = decor.getWidth() / 2f;
        y = decor.getHeight() / 2f;
        cursor.setX(x);
        cursor.setY(y);
    }

    public boolean isCursorShow() {
        return cursor != null;
    }

    public void hideCursor() {
        if (cursor != null) {
            ((ViewGroup) cursor.getParent()).removeView(cursor);
            cursor = null;
        }
    }

    void move(final float dx, final float dy) {
        if (cursor == null) {
            return;
        }
        View window = (View) cursor.getParent();
        x = Math.max(0, Math.min(window.getWidth(), x + dx * SPEED));
        y = Math.max(0, Math.min(window.getHeight(), y + dy * SPEED));
        cursor.setX(x);
        cursor.setY(y);
    }

    /** A touch of the game at the cursor; action is MotionEvent.ACTION_DOWN or ACTION_UP (as a key's). */
    void touch(final int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ((Activity) mContext).dispatchTouchEvent(event);
        event.recycle();
    }
}
