package com.brisato.lib.controller;

import com.brisato.lib.DeviceInfo2;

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
    protected DeviceInfo2 mDeviceInfo;

    public int getDeviceSource() {
        return deviceSource;
    }
}
