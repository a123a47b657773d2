/*
 * Hands out one ControllerService per context from a static table keyed by context.toString(). The
 * first request for a context creates a ControllerServiceImpl with false; later requests return
 * the same instance.
 */
package com.brisato.lib.controller;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

/**
 * Hands a game its controller service: one per Activity (context), kept until the service unregisters.
 */
public class Controller {
    protected static final Map mControllerServiceMap = new Hashtable();

    public static ControllerService getControllerService(final Context context) {
        // A null context gets null and adds no entry to the table.
        if (context == null) { return null; }
        // Holding the lock across the lookup and the put means two threads asking for the same
        // context get one shared instance.
        synchronized (mControllerServiceMap) {
            ControllerService mControllerService = (ControllerService) mControllerServiceMap.get(context.toString());
            if (mControllerService == null) {
                mControllerService = new ControllerServiceImpl(false, context);
                mControllerServiceMap.put(context.toString(), mControllerService);
            }
            return mControllerService;
        }
    }
}
