/*
 * Holds two built-in string tables, Chinese and English, with each entry written as a node, key
 * and text triple. The constructor flattens a table into one map keyed "node.key", and get looks
 * texts up the same way, returning an empty string for unknown pairs. Both tables hold the same 29
 * pairs for the upgrade dialogs, the crash tip, the illegal-app warnings and the language picker
 * title, so switching constant leaves none of these unresolved.
 */
package com.snail.mobilesdk.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 内置的中英文字符串，未选择语言或没有 translation.json 时使用
 */
public enum Language {

    /**
     * Rows are node, key and text; the node groups texts by screen, such as upgrade or crash_tip.
     */
    Chinese(new String[][]{
            {"upgrade", "find_new", "发现新版本"},
            {"upgrade", "please_update", "请更新后继续游戏。"},
            {"upgrade", "is_update", "是否现在更新？"},
            {"upgrade", "update_title", "版本更新"},
            {"upgrade", "confirm", "确定"},
            {"upgrade", "ignore", "忽略"},
            {"upgrade", "permission_denied", "没有存储权限，无法下载"},
            {"upgrade", "is_already_latest", "已是最新版本"},
            {"upgrade", "sdcard_not_found", "未找到存储卡"},
            {"upgrade", "unknown_error", "未知错误"},
            {"upgrade", "downloading", "正在下载"},
            {"upgrade", "current_progress", "当前进度"},
            {"upgrade", "warning", "提示"},
            {"upgrade", "download_error_msg", "下载失败，是否重试？"},
            {"upgrade", "try_again", "重试"},
            {"upgrade", "completed", "下载完成"},
            {"upgrade", "completed_message", "新版本已下载完成，是否安装？"},
            {"upgrade", "install", "安装"},
            {"upgrade", "address_is_empty", "下载地址为空"},
            {"upgrade", "get_app_version_failed", "获取版本信息失败"},
            {"upgrade", "interrupted", "更新被中断"},
            {"upgrade", "network_error", "网络错误"},
            {"crash_tip", "message", "游戏出现异常，请留下您的手机号码，以便客服与您联系"},
            {"crash_tip", "confirm", "提交"},
            {"crash_tip", "ignore", "忽略"},
            {"illegal_watcher", "install_illegal_app", "检测到您安装了非法程序，请卸载后再进入游戏："},
            {"illegal_watcher", "running_illegal_app", "检测到您正在运行非法程序，请关闭后再进入游戏："},
            {"illegal_watcher", "confirm", "确定"},
            {"select_lang", "title", "选择语言"}
    }),

    /**
     * Must keep the same node and key pairs as Chinese, since a pair present in only one table
     * returns an empty string in the other.
     */
    English(new String[][]{
            {"upgrade", "find_new", "New version found"},
            {"upgrade", "please_update", "Please update to keep playing."},
            {"upgrade", "is_update", "Update now?"},
            {"upgrade", "update_title", "Update"},
            {"upgrade", "confirm", "OK"},
            {"upgrade", "ignore", "Ignore"},
            {"upgrade", "permission_denied", "No storage permission, cannot download"},
            {"upgrade", "is_already_latest", "Already the latest version"},
            {"upgrade", "sdcard_not_found", "No storage card found"},
            {"upgrade", "unknown_error", "Unknown error"},
            {"upgrade", "downloading", "Downloading"},
            {"upgrade", "current_progress", "Current progress"},
            {"upgrade", "warning", "Notice"},
            {"upgrade", "download_error_msg", "Download failed. Try again?"},
            {"upgrade", "try_again", "Try again"},
            {"upgrade", "completed", "Download completed"},
            {"upgrade", "completed_message", "The new version has been downloaded. Install it now?"},
            {"upgrade", "install", "Install"},
            {"upgrade", "address_is_empty", "The download address is empty"},
            {"upgrade", "get_app_version_failed", "Failed to get the version information"},
            {"upgrade", "interrupted", "The update was interrupted"},
            {"upgrade", "network_error", "Network error"},
            {"crash_tip", "message", "The game ran into a problem. Leave your phone number so that our support can contact you"},
            {"crash_tip", "confirm", "Submit"},
            {"crash_tip", "ignore", "Ignore"},
            {"illegal_watcher", "install_illegal_app", "An illegal program is installed. Uninstall it before playing:"},
            {"illegal_watcher", "running_illegal_app", "An illegal program is running. Close it before playing:"},
            {"illegal_watcher", "confirm", "OK"},
            {"select_lang", "title", "Select language"}
    });

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, String> texts = new HashMap<>();

    Language(String[][] entries) {
        for (String[] entry : entries) {
            // Joins node and key with a dot, so the same key under different nodes stays apart, as
            // "upgrade.confirm" and "crash_tip.confirm" do; a later row with an identical pair
            // would replace the earlier text.
            texts.put(entry[0] + "." + entry[1], entry[2]);
        }
    }

    public String get(String node, String key) {
        // Builds the same dotted key, so get("crash_tip", "confirm") reads "crash_tip.confirm" and
        // returns "Submit" from English.
        String value = texts.get(node + "." + key);
        // Unknown pairs give an empty string, never null, so callers can display the result
        // directly.
        return value == null ? "" : value;
    }
}
