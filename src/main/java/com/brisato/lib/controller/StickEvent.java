package com.brisato.lib.controller;

/**
 * Both sticks of a controller, each axis from -1 to 1 (y grows downwards, as in Android's MotionEvent).
 */
public class StickEvent extends BaseEvent {
    private final float leftX;
    private final float leftY;
    private final float rightX;
    private final float rightY;

    public StickEvent(int playerOrder, int deviceId, float leftX, float leftY, float rightX, float rightY) {
        super(playerOrder, deviceId);
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
    }

    @Override
    public String getUnityMessage() {
        return "stick|" + playerOrder + "|" + leftX + "|" + leftY + "|" + rightX + "|" + rightY;
    }
}
