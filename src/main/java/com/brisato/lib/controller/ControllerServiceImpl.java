/*
 * Routes an Activity's key and motion events from gamepads to the game's listeners, once register
 * has been called and while enabled, which onResume and onPause toggle. Pads are tracked per input
 * device id in devices and orders: findDevice fills them lazily on first input, and scanDevices
 * prunes them on register and onStart, reporting connects and disconnects to the state listener. A
 * motion event fans out to the stick listeners, the d-pad and stick-simulation helpers, the
 * trigger-to-key conversion and the cursor, and their key output ends in sendKey or sendDpadKey.
 * When a push client exists, its ready callback resumes a pending driver download and may show a
 * push image.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brisato.lib.utils.BrisatoConfig;
import com.brisato.lib.utils.BrisatoRecomd;
import com.brisato.lib.utils.BrisatoRecomdService;
import com.brisato.lib.utils.PushData;
import com.brisato.lib.utils.ServiceReadyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The controller service over Android's own input devices: a gamepad is an InputDevice with the gamepad or joystick
 * source. Pads get player orders (1, 2, ... by first seen); their buttons go to the key listener, their sticks to the
 * stick listeners, the hat to the d-pad, L2/R2 triggers become keys. Unless made without a client, it talks to the
 * SDK's push service for the keymap, the driver download and the push images.
 */
public class ControllerServiceImpl implements IControllerInternalService {
    /** when the SDK's page (InfoActivity) last closed: no page shows by itself just after */
    public static long lastInfoCloseTime = 0;
    /**
     * Minimum gap in ms after the SDK page closes before canShowPage allows another page.
     */
    private static final long PAGE_PAUSE = 2000;
    /**
     * Trigger threshold: an axis value above 0.5 counts as pressed, at or below it as released.
     */
    private static final float PRESSED = 0.5f;
    /**
     * Fixed push id given to the driver download request.
     */
    private static final int DRIVER_ID = -255;

    /**
     * When true, checkBrisatoInstall reports the driver as not needed without checking anything
     * else.
     */
    private final boolean internal;
    private final Context mContext;
    private final BrisatoConfig config = BrisatoConfig.getInstance();
    private BrisatoRecomdService recomdService;
    /**
     * Defaults to the main thread; setHandler replaces it, and register posts its ready callback
     * on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OnKeyListener keyListener;
    private OnSimpleStickListener simpleStickListener;
    private OnStateListener stateListener;
    private OnStickListener stickListener;
    private OnControllerSeviceListener serviceListener;

    /**
     * Known pads keyed by input device id; an id has an entry here exactly while it has a player
     * order in orders.
     */
    private final SparseArray<GeneralDevice> devices = new SparseArray<GeneralDevice>();
    /**
     * Input device id to player order, starting at 1; 0, the SparseIntArray default, means the id
     * is unknown.
     */
    private final SparseIntArray orders = new SparseIntArray();
    /**
     * Last pressed state of each trigger, keyed by deviceId * 1000 + keyCode, so only changes
     * produce key events.
     */
    private final SparseBooleanArray triggers = new SparseBooleanArray();

    private boolean registered = false;
    private boolean enable = true;
    private boolean manageFullScreen = true;
    private boolean autoGameGuide;
    private boolean enableL2R2;
    private boolean autoDriverCheck;
    private boolean enablePush = true;
    private boolean enableTouchGame;
    /**
     * Set when a driver download is asked for; requestDriver clears it only once the push service
     * is enabled, and the ready callback retries while it stays set.
     */
    private boolean driverRequested = false;
    /**
     * Mode 3 is VR, in which canShowPage never allows a page.
     */
    private int sdkMode;

    private final CursorService cursorService;
    private final ExitManager exitManager;
    private final StickSimService stickSimService;
    private final DpadService dpadService;

    public ControllerServiceImpl(final boolean internal, final Context context) {
        this(internal, false, context);
    }

    /**
     * With noClient, no push service is made, so keymap lookups give a null DeviceInfo and the
     * driver and push calls do nothing.
     */
    public ControllerServiceImpl(final boolean internal, final boolean noClient, final Context context) {
        this.internal = internal;
        this.mContext = context;
        // The config is loaded before the fields below copy their defaults from it; later setters
        // override only this instance.
        config.loadConfig(context);
        sdkMode = config.sdkMode;
        autoGameGuide = config.autoGameGuide;
        enableL2R2 = config.supportLr2;
        autoDriverCheck = config.checkDriver;
        enableTouchGame = config.enableTouchConfig;
        cursorService = new CursorService(context);
        // Without an Activity there is no exit manager, and getExitManager returns null.
        exitManager = context instanceof Activity ? new ExitManager((Activity) context) : null;
        // The d-pad and stick simulation helpers call back into this service to send their keys.
        dpadService = new DpadService(this);
        stickSimService = new StickSimService(this);
        if (!noClient) {
            recomdService = BrisatoRecomd.getBrisatoRecomdService(context);
            recomdService.setServiceReadyListener(new ServiceReadyListener() {
                @Override
                public void onServiceReady(final boolean ready) {
                    // Runs a pending driver request first, then shows a push image only if push is
                    // enabled, a page may show now and an image exists.
                    if (!ready) {
                        return;
                    }
                    if (driverRequested) {
                        requestDriver();
                    }
                    if (enablePush && canShowPage() && recomdService.isExistRecomdImg()) {
                        recomdService.showRecomdImg();
                    }
                }
            });
        }
    }

    private static boolean isController(final InputDevice device) {
        return device != null && (device.supportsSource(InputDevice.SOURCE_GAMEPAD)
                || device.supportsSource(InputDevice.SOURCE_JOYSTICK));
    }

    private static boolean isFromPad(final InputEvent event) {
        // Masks the source bits, so an event counts as from a pad only when it carries the full
        // gamepad or joystick source class.
        return (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    private static float degree(final float x, final float y) {
        // Stick angle in degrees, counter-clockwise from the right, in 0 to 360; y is negated
        // because stick y grows downward, e.g. (0, -1), pushed up, gives 90, and (0, 1) gives -90
        // + 360 = 270.
        return (float) ((Math.toDegrees(Math.atan2(-y, x)) + 360) % 360);
    }

    private static float amplitude(final float x, final float y) {
        // Length of the stick vector capped at 1, e.g. a diagonal of (0.8, 0.8) gives 1.13, which
        // is returned as 1.
        return (float) Math.min(1, Math.hypot(x, y));
    }

    private boolean canShowPage() {
        // No page in VR mode, while InfoActivity is up, or within 2 seconds of it closing.
        return sdkMode != 3 && !InfoActivity.isStart && System.currentTimeMillis() - lastInfoCloseTime > PAGE_PAUSE;
    }

    /** Finds the connected pads, and lets go of those that are gone. */
    private void scanDevices() {
        // Collects the ids of pads present now, taking in new ones through findDevice, which
        // reports them as connected.
        List<Integer> present = new ArrayList<Integer>();
        for (int id : InputDevice.getDeviceIds()) {
            if (isController(InputDevice.getDevice(id))) {
                present.add(id);
                findDevice(id);
            }
        }
        // Iterates backwards because removeAt shifts later entries; each missing pad loses its
        // order, which frees that number for the next pad, and is reported as disconnected.
        for (int i = devices.size() - 1; i >= 0; i--) {
            int id = devices.keyAt(i);
            if (!present.contains(id)) {
                GeneralDevice device = devices.valueAt(i);
                devices.removeAt(i);
                orders.delete(id);
                device.isConnected = false;
                notifyState(device, OnStateListener.STATE_DISCONNECTED);
            }
        }
    }

    /** @return the player order of the input device, which is taken in as a pad the first time */
    private int findDevice(final int deviceId) {
        // An unknown id reads as 0, so any positive value means the pad is already known.
        int order = orders.get(deviceId);
        if (order > 0) {
            return order;
        }
        // Takes the lowest order not in use: with players 1 and 3 connected, a new pad becomes 2.
        order = 1;
        while (orders.indexOfValue(order) >= 0) {
            order++;
        }
        InputDevice input = InputDevice.getDevice(deviceId);
        // An id that is not a pad is not stored, so its order is computed again on each call and
        // returned without a device.
        if (isController(input)) {
            orders.put(deviceId, order);
            GeneralDevice device = new GeneralDevice(input,
                    recomdService != null ? recomdService.getControllerInfo(input.getName()) : null);
            device.isConnected = true;
            device.playerOrder = order;
            devices.put(deviceId, device);
            GlobalLog.d("CONTROLLER CONNECTED: " + input.getName() + " PLAYER " + order);
            notifyState(device, OnStateListener.STATE_CONNECTED);
        }
        return order;
    }

    private void notifyState(final GeneralDevice device, final int state) {
        if (stateListener != null) {
            stateListener.onControllerStateChanged(device.playerOrder, state, device);
        }
    }

    /**
     * Returns false only when no key listener is set; actions other than down and up are still
     * counted as handled without a listener call.
     */
    boolean sendKey(final int order, final int deviceId, final int action, final int keyCode) {
        if (keyListener == null) {
            return false;
        }
        ControllerKeyEvent key = new ControllerKeyEvent(order, deviceId, action, keyCode);
        if (action == KeyEvent.ACTION_DOWN) {
            keyListener.onControllerKeyDown(order, keyCode, key);
        } else if (action == KeyEvent.ACTION_UP) {
            keyListener.onControllerKeyUp(order, keyCode, key);
        }
        return true;
    }

    /** A d-pad key of the hat or of a simulated stick: to the key listener, or in mode 1 to the Activity itself. */
    void sendDpadKey(final int mode, final int order, final int deviceId, final int action, final int keyCode) {
        // Mode 1 builds a KeyEvent with the d-pad source and dispatches it to the Activity, so the
        // key listener is not called.
        if (mode == 1 && mContext instanceof Activity) {
            long now = SystemClock.uptimeMillis();
            ((Activity) mContext).dispatchKeyEvent(
                    new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_DPAD));
        } else {
            sendKey(order, deviceId, action, keyCode);
        }
    }

    private void sendTrigger(final int order, final int deviceId, final int keyCode, final float value) {
        // Key for the triggers map, e.g. device 7 with L2 (key code 104) gives 7104.
        int key = deviceId * 1000 + keyCode;
        boolean down = value > PRESSED;
        // A missing entry reads as false, so a first reading at or below 0.5 sends nothing.
        if (down != triggers.get(key)) {
            triggers.put(key, down);
            sendKey(order, deviceId, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
        }
    }

    private void requestDriver() {
        // While the push service is not enabled it is initialised and the request stays pending in
        // driverRequested for the ready callback.
        if (!recomdService.isServiceEnable()) {
            recomdService.initialize(false);
            return;
        }
        driverRequested = false;
        PushData driver = new PushData();
        driver.id = DRIVER_ID;
        // the driver's address comes from the server without a checksum the game could know
        driver.md5 = "";
        recomdService.startDownload(driver);
    }

    @Override
    public boolean handleExternalInput(final KeyEvent event) {
        int keyCode = event.getKeyCode();
        // D-pad keys count only when they come from a pad source; other gamepad buttons count from
        // any source.
        boolean dpad = keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT;
        if (!registered || !enable || !(KeyEvent.isGamepadButton(keyCode) || dpad && isFromPad(event))) {
            return false;
        }
        // Looking up the order also takes in a newly seen pad before its first key is sent.
        int order = findDevice(event.getDeviceId());
        // With touch-game on and the cursor shown, A presses at the cursor instead of reaching the
        // key listener.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A && enableTouchGame && cursorService.isCursorShow()) {
            cursorService.touch(event.getAction());
            return true;
        }
        return sendKey(order, event.getDeviceId(), event.getAction(), keyCode);
    }

    @Override
    public boolean handleExternalInput(final MotionEvent event) {
        // Only ACTION_MOVE from a pad is handled; any other motion event returns false.
        if (!registered || !enable || !isFromPad(event) || event.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        int id = event.getDeviceId();
        int order = findDevice(id);
        float lx = event.getAxisValue(MotionEvent.AXIS_X);
        float ly = event.getAxisValue(MotionEvent.AXIS_Y);
        // The right stick is read from the Z and RZ axes.
        float rx = event.getAxisValue(MotionEvent.AXIS_Z);
        float ry = event.getAxisValue(MotionEvent.AXIS_RZ);
        if (simpleStickListener != null) {
            simpleStickListener.onLeftStickChanged(order, degree(lx, ly), amplitude(lx, ly));
            simpleStickListener.onRightStickChanged(order, degree(rx, ry), amplitude(rx, ry));
        }
        if (stickListener != null) {
            stickListener.onControllerStickEvent(order, new StickEvent(order, id, lx, ly, rx, ry));
        }
        // The hat goes through DpadService, which sends keys only when a direction crosses 0.5.
        dpadService.update(order, id, event.getAxisValue(MotionEvent.AXIS_HAT_X),
                event.getAxisValue(MotionEvent.AXIS_HAT_Y));
        stickSimService.update(order, id, lx, ly, rx, ry);
        if (enableL2R2) {
            // L2 takes the larger of the left trigger and brake axes and R2 the larger of the
            // right trigger and gas axes, since a pad can report its triggers on either.
            sendTrigger(order, id, KeyEvent.KEYCODE_BUTTON_L2, Math.max(event.getAxisValue(MotionEvent.AXIS_LTRIGGER),
                    event.getAxisValue(MotionEvent.AXIS_BRAKE)));
            sendTrigger(order, id, KeyEvent.KEYCODE_BUTTON_R2, Math.max(event.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                    event.getAxisValue(MotionEvent.AXIS_GAS)));
        }
        // The right stick also drives the cursor; CursorService ignores it while no cursor is
        // shown.
        cursorService.move(rx, ry);
        return true;
    }

    @Override
    public boolean hasDeviceConnected() {
        // Checks the live input devices, not the devices map, so it answers even before register.
        for (int id : InputDevice.getDeviceIds()) {
            if (isController(InputDevice.getDevice(id))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isServiceEnable() {
        // Reports registration only; setEnable does not change it.
        return registered;
    }

    @Override
    public void register() throws ControllerServiceException {
        register(mContext, false);
    }

    @Override
    public void register(final Context context, final boolean showGuide) throws ControllerServiceException {
        if (context == null) {
            throw new ControllerServiceException("no context to register the controller service with");
        }
        registered = true;
        scanDevices();
        if (recomdService != null) {
            recomdService.initialize(false);
        }
        // Posted to the handler, so the ready callback and the guide run after register returns;
        // hasDevice counts the pads known when the task runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean hasDevice = devices.size() > 0;
                if (serviceListener != null) {
                    serviceListener.onControllerServiceReady(hasDevice);
                }
                // The guide shows by itself only when the caller asked for it, auto guide is on
                // and a page may show.
                if (hasDevice && showGuide && autoGameGuide && canShowPage()) {
                    showGameGuide(true);
                }
            }
        });
    }

    @Override
    public void unregister() {
        registered = false;
        if (recomdService != null) {
            recomdService.exit();
        }
        // Removes this service from the shared map only if it is still the one stored under this
        // context's string.
        synchronized (Controller.mControllerServiceMap) {
            if (Controller.mControllerServiceMap.get(mContext.toString()) == this) {
                Controller.mControllerServiceMap.remove(mContext.toString());
            }
        }
    }

    @Override
    public void setEnable(final boolean enable) {
        this.enable = enable;
    }

    @Override
    public void onStart() {
        // Rescans only when registered, to pick up pads plugged in or removed while the Activity
        // was stopped.
        if (registered) {
            scanDevices();
        }
    }

    @Override
    public void onResume() {
        // Resume and pause only switch input handling on and off; known pads stay tracked.
        setEnable(true);
    }

    @Override
    public void onPause() {
        setEnable(false);
    }

    @Override
    public void onStop() {
        // Stopping removes the cursor view; createCursor has to be called again to show it.
        cursorService.hideCursor();
    }

    @Override
    public void setKeyListener(final OnKeyListener listener) {
        keyListener = listener;
    }

    @Override
    public void setSimpleStickListener(final OnSimpleStickListener listener) {
        simpleStickListener = listener;
    }

    @Override
    public void setStateListener(final OnStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setControllerServiceListener(final OnControllerSeviceListener listener) {
        serviceListener = listener;
    }

    @Override
    public void setHandler(final Handler handler) {
        mHandler = handler;
    }

    @Override
    public void handleFullScreenMode() {
        // Goes immersive full screen only when both this instance and the config allow it and the
        // context is an Activity.
        if (manageFullScreen && config.fullScreenMode && mContext instanceof Activity) {
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void showGameGuide(final boolean gone) {
        // Extra view 0 selects the guide page of InfoActivity, and gone asks it to close by
        // itself.
        Intent intent = new Intent(mContext, InfoActivity.class).putExtra("view", 0).putExtra("gone", gone);
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    @Override
    public void setSDKMode(final int mode) {
        sdkMode = mode;
    }

    @Override
    public boolean checkBrisatoInstall(final Context context, final boolean install) {
        // Returns true without any request when this instance is internal, checking is off, a pad
        // is already connected, or a Brisato app is installed.
        if (internal || !autoDriverCheck || hasDeviceConnected() || ControllerUtils.hasPreviousVersion(context)) {
            return true;
        }
        if (install && recomdService != null) {
            GlobalLog.i("NO CONTROLLER AND NO DRIVER: REQUEST THE DRIVER");
            // Marks the request as pending, so the push service's ready callback retries it if
            // requestDriver cannot start the download yet.
            driverRequested = true;
            requestDriver();
        }
        return false;
    }

    @Override
    public CursorService getCursorService() {
        return cursorService;
    }

    @Override
    public ExitManager getExitManager() {
        return exitManager;
    }

    @Override
    public StickSimService getStickSimService() {
        return stickSimService;
    }

    @Override
    public DpadService getDpadService() {
        return dpadService;
    }

    @Override
    public void setStickListener(final OnStickListener listener) {
        stickListener = listener;
    }

    @Override
    public void enableManageFullScreenMode(final boolean enable) {
        manageFullScreen = enable;
    }

    @Override
    public void setAutoGameGuide(final boolean auto) {
        autoGameGuide = auto;
    }

    @Override
    public void setEnableL2R2(final boolean enable) {
        enableL2R2 = enable;
    }

    @Override
    public void setAutoDriverCheck(final boolean check) {
        autoDriverCheck = check;
    }

    @Override
    public void setEnablePush(final boolean enable) {
        enablePush = enable;
    }

    @Override
    public void setEnableTouchGame(final boolean enable) {
        enableTouchGame = enable;
    }

    @Override
    public void handlePushViewRes(final int res, final int pushId) {
        if (recomdService != null) {
            // A res of 1 passes true, any other value false.
            recomdService.handlePushData(pushId, res == 1);
        }
    }

    @Override
    public List<ControllerDevice> getDevices() {
        // A new list sorted by player order, so changing it leaves the tracked pads as they are.
        List<ControllerDevice> list = new ArrayList<ControllerDevice>();
        for (int i = 0; i < devices.size(); i++) {
            list.add(devices.valueAt(i));
        }
        Collections.sort(list, new Comparator<ControllerDevice>() {
            @Override
            public int compare(final ControllerDevice a, final ControllerDevice b) {
                return a.getPlayerOrder() - b.getPlayerOrder();
            }
        });
        return list;
    }
}
