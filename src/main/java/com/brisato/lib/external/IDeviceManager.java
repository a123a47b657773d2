package com.brisato.lib.external;

/**
 * What a plug-in device driver is constructed with (see DriverLoader).
 */
public interface IDeviceManager {
}
