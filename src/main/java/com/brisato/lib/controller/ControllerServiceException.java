/*
 * Checked exception holding only a message, declared by ControllerService's register methods.
 */
package com.brisato.lib.controller;

public class ControllerServiceException extends Exception {

    public ControllerServiceException(final String message) {
        super(message);
    }
}
