/*
 * Holds the last battery level and temperature passed to the setters in static fields, starting at
 * 100 and 30.0 until a setter is called.
 */
package com.snail.mobilesdk.core.util;

public class BatteryUtil {
    private static int batteryLevel = 100;
    private static float batteryTemp = 30.0f;

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setBatteryLevel(int batteryLevel) {
        BatteryUtil.batteryLevel = batteryLevel;
    }

    public static float getBatteryTemp() {
        return batteryTemp;
    }

    public static void setBatteryTemp(float batteryTemp) {
        BatteryUtil.batteryTemp = batteryTemp;
    }
}
