/*
 * Base activity that ties a ControllerService, fetched from Controller for this activity, to the
 * activity lifecycle and input dispatch. onCreate sets this activity as the key, simple-stick,
 * state and service listener and registers the service when it is not yet enabled. Later lifecycle
 * callbacks forward to the service, and onDestroy unregisters it and drops the reference. Key and
 * generic motion events go to the service first and reach normal dispatch only when it declines
 * them; the listener callbacks are empty hooks for subclasses, and keep-screen-on follows pause
 * and device state.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public class ControllerActivityInternal extends Activity implements ControllerService.OnControllerSeviceListener, OnKeyListener,
        OnSimpleStickListener, OnStateListener {

    protected ControllerService mControllerService;

    /**
     * Returns true without calling super when the service consumes the event, so views never see
     * motion the service handled; with no service, before onCreate or after onDestroy, the event
     * takes normal dispatch.
     */
    public boolean dispatchGenericMotionEvent(final MotionEvent ev) {

        if (mControllerService == null || !mControllerService.handleExternalInput(ev)) {
            return super.dispatchGenericMotionEvent(ev);
        }
        return true;
    }

    /**
     * Same consume-or-forward rule as generic motion events.
     */
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (mControllerService == null || !mControllerService.handleExternalInput(event)) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public ControllerService getControllerService() {
        return this.mControllerService;
    }

    /**
     * Throws instead of returning false when there is no service, so callers can tell a missing
     * service from a missing device.
     */
    public boolean hasDeviceConnected() throws ControllerServiceException {
        if (mControllerService == null) {
            throw new ControllerServiceException(
                    "Controller Service is not connected to driver, please install your driver first and wait for connection build");
        }
        return this.mControllerService.hasDeviceConnected();
    }

    /**
     * Reports false after onDestroy, because onDestroy clears the field.
     */
    public boolean isControllerServiceEnable() {
        if (mControllerService != null) return mControllerService.isServiceEnable();
        return false;

    }

    /**
     * Empty listener hooks; subclasses override only the ones they need.
     */
    @Override
    public void onBluetoothStateChanged(final int state) {

    }

    @Override
    public void onControllerKeyDown(final int playerOrder, final int keyCode, final ControllerKeyEvent key) {
    }

    @Override
    public void onControllerKeyUp(final int playerOrder, final int keyCode, final ControllerKeyEvent key) {
    }

    @Override
    public void onControllerServiceReady(final boolean result) {

    }

    @Override
    public void onControllerStateChanged(final int order, final int changedState, final ControllerDevice dev) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mControllerService = Controller.getControllerService(this);
        mControllerService.setKeyListener(this);
        mControllerService.setSimpleStickListener(this);
        mControllerService.setStateListener(this);
        mControllerService.setControllerServiceListener(this);
        // The Handler binds to the looper of the thread running onCreate, which is the main
        // thread.
        mControllerService.setHandler(new Handler());
        // Registration is skipped when the service is already enabled; a failed registration is
        // only logged, and the activity keeps running.
        if (mControllerService != null && !mControllerService.isServiceEnable()) {
            try {
                mControllerService.register();
            } catch (ControllerServiceException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and then clearing the field turns every later null-checked call in this
        // class into a no-op.
        super.onDestroy();

        if (mControllerService != null) {
            mControllerService.unregister();
            mControllerService = null;
        }

    }

    @Override
    public void onLeftStickChanged(final int playerOrder, final float degree, final float amplitude) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControllerService != null) {
            mControllerService.onPause();
            // Keep-screen-on is always dropped on pause, but onResume restores it only when a
            // device is connected.
            setScreenOnMode(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mControllerService != null) {

            mControllerService.onResume();
            mControllerService.handleFullScreenMode();
            if (mControllerService.hasDeviceConnected()) {
                setScreenOnMode(true);
            }
        }
    }

    @Override
    public void onRightStickChanged(final int playerOrder, final float degrees, final float amplitude) {
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mControllerService != null) {
            mControllerService.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mControllerService != null) {
            mControllerService.onStop();
        }
    }

    public void setArrowResId(final int arrowId) {
        if (mControllerService != null && mControllerService.getCursorService() != null) {
            mControllerService.getCursorService().setCursorResource(arrowId);
        }
    }

    /**
     * setFlags with the flag as its own mask changes only FLAG_KEEP_SCREEN_ON and leaves the other
     * window flags untouched.
     */
    protected void setScreenOnMode(final boolean screenOn) {
        if (screenOn) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showGameGuide(final boolean gone) {
        if (mControllerService != null) {
            mControllerService.showGameGuide(gone);
        }
    }

    /**
     * This and setArrowResId do nothing when the service or its cursor service is absent;
     * setArrowResId only changes the image, while this creates the cursor.
     */
    public void startCursorMode(final int arrowId) {
        if (mControllerService != null && mControllerService.getCursorService() != null) {
            mControllerService.getCursorService().createCursor(arrowId);
        }
    }
}
