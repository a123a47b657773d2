/*
 * Native activity that puts a ControllerService in front of key and motion input and adds an exit
 * flow through the service's ExitManager. onCreate starts stick simulation and d-pad mode with the
 * same mode value, sets a listener that only logs the registration result, and then registers. Key
 * events go to the service, then to ExitManager, and reach NativeActivity only when neither
 * consumes them; activity results are offered to ExitManager first in the same way. Pause and
 * resume switch the service with setEnable instead of forwarding lifecycle calls.
 */
package com.brisato.lib.controller;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ExUnityGameActivity extends NativeActivity implements OnKeyListener {

    protected static final String TAG = "BRISATO SDK";
    private ControllerService mControllerService;
    private ExitManager exitManager;
    protected boolean isSupportBrisatoControl = true;

    public boolean dispatchGenericMotionEvent(final MotionEvent ev) {

        if (mControllerService == null || !mControllerService.handleExternalInput(ev)) {
            return super.dispatchGenericMotionEvent(ev);
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        GlobalLog.d("DISPATCH IN UNITY: " + event);
        // The short-circuit order matters: ExitManager sees a key only when the service did not
        // consume it, so a key the service handles never starts the exit flow.
        if ((mControllerService != null && mControllerService.handleExternalInput(event))
                || (exitManager != null && exitManager.handleKeyEvent(event.getKeyCode(),
                        event.getAction()))) { return true; }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result that ExitManager claims is not passed on to NativeActivity.
        if (exitManager == null || !exitManager.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onControllerKeyDown(final int playerOrder, final int keyCode, final ControllerKeyEvent event) {
        GlobalLog.d("ON CONTROLLER KEY DOWN: " + keyCode);

        if ((exitManager != null && exitManager.handleKeyEvent(keyCode, event.getAction()))) { }

    }

    @Override
    public void onControllerKeyUp(final int playerOrder, final int keyCode, final ControllerKeyEvent event) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mControllerService = Controller.getControllerService(this);

        mControllerService.setKeyListener(this);
        exitManager = mControllerService.getExitManager();

        // One mode value feeds both StickSimConfig and startDpadMode, so stick simulation and
        // d-pad mode start with the same setting.
        int modifyMode = 1;

        StickSimService.StickSimConfig config = new StickSimService.StickSimConfig(0, modifyMode);
        mControllerService.getStickSimService().startStickSim(config);
        mControllerService.getDpadService().startDpadMode(modifyMode);


        // The listener is set before register() so a readiness result reported during or after
        // registration reaches it.
        mControllerService.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {

            @Override
            public void onControllerServiceReady(final boolean b) {
                GlobalLog.d("EX  UNITY REG RESULT: " + b);
            }
        });

        try {
            mControllerService.register();
        } catch (ControllerServiceException e) {
            e.printStackTrace();
        }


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
            // setEnable(false) pauses the service without unregistering it; onResume turns it back
            // on.
            mControllerService.setEnable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mControllerService != null) {
            mControllerService.setEnable(true);
        }

    }
}
