/*
 * A plain holder for one version check's result, filled through setters and read through getters.
 * No setter checks its value.
 */
package com.snail.mobilesdk.upgrade;

/**
 * 版本检测结果
 */
public class UpgradeInfo {
    private String appVersion;
    // apk 下载地址，updateType 为 0 时为 Google Play 地址
    private String appPath;
    private String appInfo;
    private boolean isForce;
    // 0: 跳转 Google Play; 1: 下载 apk
    private int updateType = 1;
    private String message;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        // Any int is stored; only 0 and 1 have a meaning given here.
        this.updateType = updateType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
