package com.brisato.lib.controller;

import android.view.KeyEvent;

/**
 * Turns a two-axis input (the hat of a pad, or a stick) into d-pad key presses: in mode 0 for the key listener,
 * in mode 1 as key events of the Activity, which a native game reads like a keyboard's d-pad.
 */
public class DpadService {
    private static final float PRESSED = 0.5f;

    private final ControllerServiceImpl service;
    private int mode = 0;
    private int lastX = 0;
    private int lastY = 0;

    DpadService(final ControllerServiceImpl service) {
        this.service = service;
    }

    public void startDpadMode(final int mode) {
        this.mode = mode;
    }

    private static int direction(final float value) {
        return value > PRESSED ? 1 : value < -PRESSED ? -1 : 0;
    }

    private int press(final int order, final int deviceId, final int last, final int now, final int lessKey,
            final int moreKey) {
        if (now != last) {
            if (last != 0) {
                service.sendDpadKey(mode, order, deviceId, KeyEvent.ACTION_UP, last < 0 ? lessKey : moreKey);
            }
            if (now != 0) {
                service.sendDpadKey(mode, order, deviceId, KeyEvent.ACTION_DOWN, now < 0 ? lessKey : moreKey);
            }
        }
        return now;
    }

    void update(final int order, final int deviceId, final float x, final float y) {
        lastX = press(order, deviceId, lastX, direction(x), KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        lastY = press(order, deviceId, lastY, direction(y), KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
    }
}
