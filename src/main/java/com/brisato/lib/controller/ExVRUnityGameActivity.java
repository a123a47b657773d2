/*
 * Native activity that routes input through a ControllerService and turns select or back presses
 * into a confirm-to-exit flow. A first press launches VRTipActivity for a result with a prompt, a
 * delay and the pressed key. closeRequested blocks further launches until that result arrives, and
 * a RESULT_EXIT result finishes the activity and kills the process. Controller start toggles a
 * cursor drawn from the "arrow" drawable; resume and pause switch the service and keep-screen-on
 * together.
 */
package com.brisato.lib.controller;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public class ExVRUnityGameActivity extends NativeActivity implements OnKeyListener {

    /**
     * Guard for requestClose: true from launching the tip activity until its result comes back, so
     * repeated presses do not stack tip activities.
     */
    private boolean closeRequested = false;
    protected static final String TAG = "BRISATO SDK";
    private ControllerService mControllerService;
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
        // Keys the service consumes stop here; for the rest, select or back open the exit prompt
        // and the event still goes on to NativeActivity below.
        if ((mControllerService != null && mControllerService.handleExternalInput(event))) {
            return true;
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                requestClose(event.getKeyCode());
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ExitManager.REQUEST_EXIT) {// 必须和VRTipActivity的requestCode一致
            // Any result under this request code, including a cancel, re-arms requestClose for the
            // next press.
            closeRequested = false;
        }
        if (requestCode == ExitManager.REQUEST_EXIT && resultCode == ExitManager.RESULT_EXIT) {// 退出
            // killProcess ends the whole app process right after finish(), so nothing in it keeps
            // running after the exit is confirmed.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onControllerKeyDown(final int playerOrder, final int keyCode, final ControllerKeyEvent event) {
        GlobalLog.d("ON CONTROLLER KEY DOWN: " + keyCode);

        // Controller select opens the exit prompt as well as the dispatchKeyEvent path does;
        // closeRequested keeps the two paths from launching it twice.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            requestClose(keyCode);
        }

        else if (keyCode == KeyEvent.KEYCODE_BUTTON_START && mControllerService != null) {// toggle the cursor

            // When the cursor is hidden it is created from the "arrow" drawable looked up by name
            // in this package; getIdentifier returns 0 when no such resource exists, and that case
            // is only logged.
            if (!mControllerService.getCursorService().isCursorShow()) {
                int id =
                        getResources().getIdentifier("arrow", "drawable", getPackageName());
                if (id > 0) {
                    mControllerService.getCursorService().createCursor(id);
                } else {
                    Log.e(TAG, "CANNOT FOUND RESOURCE");
                }
            } else {
                mControllerService.getCursorService().hideCursor();
            }
        }

    }

    @Override
    public void onControllerKeyUp(final int playerOrder, final int keyCode, final ControllerKeyEvent event) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mControllerService = Controller.getControllerService(this);
        
        
        mControllerService.setKeyListener(this);

        // SDK mode, stick simulation and d-pad mode are all set before register() is called below.
        mControllerService.setSDKMode(3);

        int modifyMode = 1;
        
        StickSimService.StickSimConfig config = new StickSimService.StickSimConfig(0, modifyMode);
        mControllerService.getStickSimService().startStickSim(config);
        mControllerService.getDpadService().startDpadMode(modifyMode);

        mControllerService.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {

            @Override
            public void onControllerServiceReady(final boolean b) {
                GlobalLog.d("EX  UNITY REG RESULT: " + b);
            }
        });

        try {
            mControllerService.register();
        } catch (ControllerServiceException e1) {
            e1.printStackTrace();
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
            mControllerService.setEnable(false);
        }

        // Keep-screen-on is held only between onResume and onPause.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mControllerService != null) {
            mControllerService.setEnable(true);
        }

    }

    /**
     * Does nothing when isSupportBrisatoControl is false or a prompt is already pending. The tip
     * activity receives the text, a delay of 3 * 1000 = 3000 ms and the triggering key, and its
     * result comes back to onActivityResult under ExitManager.REQUEST_EXIT.
     */
    public void requestClose(final int key) {
        GlobalLog.d("ex unity req close");
        if (isSupportBrisatoControl && !closeRequested) {
            closeRequested = true;

            Intent intent = new Intent(this, VRTipActivity.class);
            // A getLanguage value of 1 selects the localized prompt; any other value selects the
            // English text.
            intent.putExtra("textStr", AppInstallUtil.getLanguage(this) == 1 ? "再按一次确认退出" : "Press again to exit");
            intent.putExtra("delay", 3 * 1000);
            intent.putExtra("closeKey", key);
            this.startActivityForResult(intent, ExitManager.REQUEST_EXIT);
        }
    }
}
