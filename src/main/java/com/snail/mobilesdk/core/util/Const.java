/*
 * Groups string constants in nested holder classes; Core holds key names, and
 * CommonUtil.isFirstLaunch reads IS_FIRST_LAUNCH as a stored flag that defaults to false.
 */
package com.snail.mobilesdk.core.util;

public final class Const {

    public final static class Core {
        public static final String INSTALL_TIME1 = "install_time1";
        public static final String INSTALL_TIME2 = "install_time2";
        public static final String IS_FIRST_LAUNCH = "is_first_launch";
        public static final String UPDATE_INFO_LIFE_ID = "update_info_life_id";
        public static final String LIFE_CYCLE_ID = "life_cycle_id";
        public static final String NATIVE_KEY = "NATIVE_KEY_PLACEHOLDER";
    }

}
