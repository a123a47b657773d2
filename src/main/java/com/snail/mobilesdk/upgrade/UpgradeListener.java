/*
 * Callbacks for a finished version check, with its UpgradeInfo, and for a finished upgrade.
 */
package com.snail.mobilesdk.upgrade;

public interface UpgradeListener {

    void onCheckFinish(boolean hasNewVersion, UpgradeInfo upgradeInfo);

    void onUpgradeFinish(String msg);
}
