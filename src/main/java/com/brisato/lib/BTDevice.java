/*
 * A concrete controller device that can be built empty or as a field-by-field copy of another.
 */
package com.brisato.lib;

import com.brisato.lib.controller.ControllerDevice;

public class BTDevice extends ControllerDevice {

    public BTDevice() {
    }

    public BTDevice(BTDevice device) {
        deviceAddr = device.deviceAddr;
        deviceName = device.deviceName;
        deviceType = device.deviceType;
        deviceId = device.deviceId;
        deviceSource = device.deviceSource;
        isExternal = device.isExternal;
        isConnected = device.isConnected;
        // The DeviceInfo object is shared with the source device, not copied.
        mDeviceInfo = device.mDeviceInfo;
        playerOrder = device.playerOrder;
    }
}
