/*
 * Callback that gets both sticks of a pad at once as a StickEvent, together with its player order.
 */
package com.brisato.lib.controller;

public interface OnStickListener {

    void onControllerStickEvent(int playerOrder, StickEvent event);
}
