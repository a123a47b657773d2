package com.brisato.lib.controller;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The controller SDK as a game Activity sees it: it takes the Activity's key and motion events, finds the connected
 * gamepads and hands their keys and sticks to the listeners, with the player order of each pad.
 */
public interface ControllerService {

    interface OnControllerSeviceListener {
        void onControllerServiceReady(boolean hasDevice);
    }

    /** @return true when the event was controller input and was handed to the listeners */
    boolean handleExternalInput(KeyEvent event);

    boolean handleExternalInput(MotionEvent event);

    boolean hasDeviceConnected();

    boolean isServiceEnable();

    void register() throws ControllerServiceException;

    /** Registers for the context; with showGuide, the game guide may show by itself when a pad is connected. */
    void register(Context context, boolean showGuide) throws ControllerServiceException;

    void unregister();

    void setEnable(boolean enable);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void setKeyListener(OnKeyListener listener);

    void setSimpleStickListener(OnSimpleStickListener listener);

    void setStateListener(OnStateListener listener);

    void setControllerServiceListener(OnControllerSeviceListener listener);

    void setHandler(Handler handler);

    void handleFullScreenMode();

    /** Shows the game guide page; with gone, it closes by itself after a while. */
    void showGameGuide(boolean gone);

    /** 1 default, 2 google, 3 VR (no pages shown in it) */
    void setSDKMode(int mode);

    /** @return true when the controller driver is not needed or is installed; else, with install, it is requested */
    boolean checkBrisatoInstall(Context context, boolean install);

    CursorService getCursorService();

    ExitManager getExitManager();

    StickSimService getStickSimService();

    DpadService getDpadService();
}
