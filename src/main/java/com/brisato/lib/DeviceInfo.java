package com.brisato.lib;

import android.os.Bundle;

/**
 * One controller model of the keymap: its input device name, driver type (4 = general Android input device),
 * input source and the key codes it has (171 = it supports the cursor).
 */
public class DeviceInfo {
    private final Bundle data;

    /**
     * The Bundle is copied, so later changes to the caller's Bundle do not show here.
     */
    public DeviceInfo(Bundle data) {
        this.data = new Bundle(data);
    }

    public String getDeviceName() {
        return data.getString("name");
    }

    /**
     * This is 0 when the Bundle has no "driverType".
     */
    public int getDriverType() {
        return data.getInt("driverType");
    }

    public int getSource() {
        return data.getInt("source");
    }

    /**
     * This is null when the Bundle has no "keys" entry.
     */
    public int[] getKeyCodes() {
        return data.getIntArray("keys");
    }

    /** the Bundle that crosses the service binder; new DeviceInfo(bundle) reads it back */
    public Bundle getSendBundle() {
        // The copy is taken so that a receiver changing the Bundle leaves this entry as it was.
        return new Bundle(data);
    }
}
