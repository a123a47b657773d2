/*
 * Callback for controller key presses and releases, each with the pad's player order, key code and
 * full event.
 */
package com.brisato.lib.controller;

public interface OnKeyListener {

    void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event);

    void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent event);
}
