/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK, served only as AARs).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
