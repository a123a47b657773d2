/*
 * Outcome callbacks for a permission request made through PermissionsManager.
 */
package com.tortetro.anysdk.third;

public interface PermissionsManagerListener {
    void success();

    void failed();
}
