/*
 * Holds this share SDK's version string as a public constant.
 */
package com.snail.mobileshare.core.util;

public class SDKVersion {
    public static final String version = "2.0.0";
}
