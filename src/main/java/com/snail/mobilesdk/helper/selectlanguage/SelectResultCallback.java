/*
 * A single callback that receives the selected language string.
 */
package com.snail.mobilesdk.helper.selectlanguage;

/**
 * 语言选择结果回调，没有可选语言时返回""
 */
public interface SelectResultCallback {

    void dealSelectLanguage(String language);
}
