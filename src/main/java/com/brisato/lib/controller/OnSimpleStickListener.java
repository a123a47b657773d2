package com.brisato.lib.controller;

/**
 * Stick positions as a direction (degrees counter-clockwise from right, 0 to 360) and an amplitude (0 to 1).
 */
public interface OnSimpleStickListener {

    void onLeftStickChanged(int playerOrder, float degree, float amplitude);

    void onRightStickChanged(int playerOrder, float degree, float amplitude);
}
