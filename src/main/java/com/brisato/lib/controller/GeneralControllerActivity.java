/*
 * Activity base that fetches a ControllerService for itself, sets SDK mode 2 and registers through
 * initBrisatoService when checkBrisatoInstall returns true. Key events go to the service, then to
 * the service's ExitManager, and reach normal dispatch only when neither consumes them; activity
 * results go to ExitManager before super. On resume the screen is kept on, the service is enabled
 * and full-screen mode is reapplied, and pause undoes the first two. The readiness listener also
 * reapplies full-screen mode when a device is present.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public class GeneralControllerActivity extends Activity {

    protected ControllerService mControllerService;
    protected CursorService mCursorService;
    /**
     * Stays -1 until setArrowResId stores a resource id.
     */
    protected int mArrowId = -1;
    protected int mMouseStartKey = KeyEvent.KEYCODE_BUTTON_START;
    
    private ExitManager exitManager;

    private void initController() {

        mControllerService = Controller.getControllerService(this);
        mControllerService.setSDKMode(2);
        mCursorService = mControllerService.getCursorService();
        exitManager = mControllerService.getExitManager();
        // Registration happens only when the check returns true; otherwise the service stays
        // unregistered, though it is still used for dispatch and lifecycle calls.
        if (mControllerService != null && mControllerService.checkBrisatoInstall(this, true)) {// check and install controller driver
            initBrisatoService();
        }
        // Full-screen mode is reapplied here only when readiness reports a device, while onResume
        // reapplies it every time.
        mControllerService.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {

            @Override
            public void onControllerServiceReady(final boolean hasDevice) {
                if (hasDevice) {
                    mControllerService.handleFullScreenMode();
                }

            }
        });
    }

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent ev) {

        if (mControllerService == null || !mControllerService.handleExternalInput(ev)) {
            return super.dispatchGenericMotionEvent(ev);
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // ExitManager sees a key only when the service declined it; a key either consumes returns
        // true without reaching super.
        if ((mControllerService != null && mControllerService.handleExternalInput(event))
                || (exitManager != null && exitManager.handleKeyEvent(event.getKeyCode(), event.getAction()))){

            return true;
        }

        return super.dispatchKeyEvent(event);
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

    protected void initBrisatoService() {

        try {
            // Passes this activity and true to register; a failure is only logged, leaving the
            // activity without a registered service.
            mControllerService.register(this, true);
        } catch (ControllerServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result that ExitManager claims is not passed on to Activity.
        if (exitManager == null || !exitManager.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initController();
    }
    
    /**
     * Runs Activity.onCreate and the same controller setup outside the overridden onCreate; a
     * caller that also lets onCreate run would run initController twice.
     */
    public void onCreateInVRMode(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mControllerService != null) {
            mControllerService.unregister();
            mControllerService = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mControllerService != null) {
            mControllerService.setEnable(false);
        }
        setScreenOnMode(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenOnMode(true);
        if (mControllerService != null) {
            mControllerService.setEnable(true);
            mControllerService.handleFullScreenMode();
        }

    }

    /**
     * Records the id and forwards it to the cursor service when one exists.
     */
    public void setArrowResId(final int arrowId) {
        this.mArrowId = arrowId;
        if (mCursorService != null) {
            mCursorService.setCursorResource(arrowId);
        }
    }
    
    /**
     * setFlags with the flag as its own mask changes only FLAG_KEEP_SCREEN_ON and leaves the other
     * window flags untouched.
     */
    protected void setScreenOnMode(final boolean screenOn) {
        if (screenOn)
        {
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
}
