/*
 * Callback for Bluetooth state changes and for pads connecting or disconnecting, with the two
 * connection-state constants.
 */
package com.brisato.lib.controller;

public interface OnStateListener {
    int STATE_DISCONNECTED = 0;
    int STATE_CONNECTED = 1;

    void onBluetoothStateChanged(int state);

    /** changedState is STATE_CONNECTED or STATE_DISCONNECTED */
    void onControllerStateChanged(int order, int changedState, ControllerDevice device);
}
