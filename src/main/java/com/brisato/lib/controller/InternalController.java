/*
 * Keeps one ControllerServiceImpl per context in the map inherited from Controller, keyed by
 * context.toString(), and creates it on the first request.
 */
package com.brisato.lib.controller;

import android.content.Context;

public class InternalController extends Controller {

    public static ControllerService getControllerService(final Context context) {
        if (context == null) { return null; }
        // The lock on the map makes the lookup and insert one step, so two threads asking for the
        // same context get one instance; contexts whose toString() values are equal share a
        // service.
        synchronized (mControllerServiceMap) {
            ControllerService mControllerService = (ControllerService) mControllerServiceMap.get(context.toString());
            if (mControllerService == null) {
                mControllerService = new ControllerServiceImpl(true, context);
                mControllerServiceMap.put(context.toString(), mControllerService);
            }

            return mControllerService;
        }
    }

    /**
     * Passes noClient to the constructor only when it creates a new service; if one already exists
     * for this context, it is returned as is and noClient has no effect.
     */
    public static ControllerService getControllerService(final Context context, final boolean noClient) {
        if (context == null) { return null; }
        synchronized (mControllerServiceMap) {
            ControllerService mControllerService = (ControllerService) mControllerServiceMap.get(context.toString());
            if (mControllerService == null) {
                mControllerService = new ControllerServiceImpl(true, noClient, context);
                mControllerServiceMap.put(context.toString(), mControllerService);
            }

            return mControllerService;
        }
    }
}
