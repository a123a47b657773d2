/*
 * Named alignment constants, each a distinct power of two, so several can be ORed into one int
 * without overlap.
 */
package com.tortetro.anysdk.define;

public class HTMLPanelAlign {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int HORIZONTAL_CENTER = 4;
    public static final int TOP = 8;
    public static final int BOTTOM = 16;
    public static final int VERTICAL_CENTER = 32;
    public static final int FULL_SCREEN = 64;
}
