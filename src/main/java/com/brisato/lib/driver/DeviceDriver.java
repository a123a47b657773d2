package com.brisato.lib.driver;

/**
 * A plug-in device driver that DriverLoader keeps (class names from the asset brisato_libs.config).
 */
public interface DeviceDriver {
}
