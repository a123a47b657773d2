/*
 * Receives the permission name when a runtime request is granted or denied.
 */
package com.snail.mobilesdk.core.util;

/**
 * 运行时权限申请结果回调
 */
public interface PermissionListener {

    void onGranted(String permission);

    void onDenied(String permission);
}
