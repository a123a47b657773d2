package com.brisato.lib.controller;

import com.brisato.lib.DeviceInfo;

/**
 * A connected controller, as the state listener receives it.
 */
public abstract class ControllerDevice {
    protected String deviceAddr;
    protected String deviceName;
    protected int deviceType;
    protected int deviceId;
    protected int deviceSource;
    protected boolean isExternal;
    protected boolean isConnected;
    /**
     * This stays null when the keymap has no entry for the device name.
     */
    protected DeviceInfo mDeviceInfo;
    protected int playerOrder;

    public int getDeviceSource() {
        return deviceSource;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** the model's keymap entry, null when the keymap does not know it */
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Player orders start at 1, and 0 never belongs to a connected pad.
     */
    public int getPlayerOrder() {
        return playerOrder;
    }
}
