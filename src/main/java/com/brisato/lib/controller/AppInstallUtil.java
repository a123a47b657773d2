/*
 * Small helpers for the controller pages: an installed-package check that delegates to
 * AppVersionUtil, and a 1/0 flag telling whether the device language is Chinese.
 */
package com.brisato.lib.controller;

import android.content.Context;

import com.brisato.lib.AppVersionUtil;

public final class AppInstallUtil {

    public static boolean isInstalled(Context context, String pkg) {
        return AppVersionUtil.isPackageInstalled(context, pkg);
    }

    /**
     * @return 1 for Chinese, 0 for any other language
     */
    public static int getLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language code is compared, so any Chinese locale, such as zh_TW as well as
        // zh_CN, gives 1.
        return "zh".equals(language) ? 1 : 0;
    }
}
