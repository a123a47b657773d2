/*
 * Replacement for com.hintdesk.core.util.StringUtil, the string helper of HintDesk's Twitter OAuth sample library
 * (not published in any registry); it does the real check.
 */
package com.hintdesk.core.util;

public class StringUtil {

    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.trim().length() == 0;
    }
}
