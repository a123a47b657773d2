package com.brisato.lib.controller;

/**
 * A key of a controller: an Android key code, with the action (ACTION_DOWN / ACTION_UP) and the pad's player order.
 */
public class ControllerKeyEvent extends BaseEvent {
    private final int action;
    private final int keyCode;

    public ControllerKeyEvent(int playerOrder, int deviceId, int action, int keyCode) {
        super(playerOrder, deviceId);
        this.action = action;
        this.keyCode = keyCode;
        setInt("action", action);
        setInt("keyCode", keyCode);
    }

    public int getAction() {
        return action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public String getUnityMessage() {
        return "key|" + playerOrder + "|" + keyCode + "|" + action;
    }
}
