/*
 * Example of the controller SDK (com.brisato) in a game: the game's Activity extends GeneralControllerActivity, starts
 * the SDK's push service as a game does, and prints the controller callbacks. It runs under the engine stand-in, which
 * connects a fake gamepad and types the script's keys on it:
 *   stubs/host/start controllerexample.PadGameActivity < examples/controllerexample/keys
 */
package controllerexample;

import android.os.Bundle;
import android.view.KeyEvent;

import com.brisato.lib.controller.ControllerDevice;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.GeneralControllerActivity;
import com.brisato.lib.controller.OnKeyListener;
import com.brisato.lib.controller.OnSimpleStickListener;
import com.brisato.lib.controller.OnStateListener;
import com.brisato.lib.utils.BrisatoRecomd;

/**
 * The Activity extends the SDK's controller base class and implements all three listener
 * interfaces, so it can hand itself to the inherited mControllerService as key, simple-stick and
 * state listener.
 */
public class PadGameActivity extends GeneralControllerActivity implements OnKeyListener, OnSimpleStickListener,
        OnStateListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // super.onCreate runs first, so the base class has finished its own onCreate before the
        // inherited mControllerService is used below.
        super.onCreate(savedInstanceState);
        // The push service is started from the BrisatoRecomd helper, the same way a game does,
        // before any listener is set.
        BrisatoRecomd.getBrisatoRecomdService(this).startService();
        mControllerService.setKeyListener(this);
        mControllerService.setSimpleStickListener(this);
        mControllerService.setStateListener(this);
        // Prints whether a pad was already connected when the Activity was created; pads found
        // later are reported through onControllerStateChanged.
        System.out.println("game: controller connected " + mControllerService.hasDeviceConnected());
    }

    @Override
    public void onControllerKeyDown(final int playerOrder, final int keyCode, final ControllerKeyEvent event) {
        // KeyEvent.keyCodeToString gives the constant's name, so key code 96 prints as
        // "KEYCODE_BUTTON_A".
        System.out.println("game: player " + playerOrder + " down " + KeyEvent.keyCodeToString(keyCode));
    }

    @Override
    public void onControllerKeyUp(final int playerOrder, final int keyCode, final ControllerKeyEvent event) {
        System.out.println("game: player " + playerOrder + " up " + KeyEvent.keyCodeToString(keyCode));
    }

    @Override
    public void onLeftStickChanged(final int playerOrder, final float degree, final float amplitude) {
        // The direction and amplitude are printed as they arrive, with no rounding.
        System.out.println("game: player " + playerOrder + " left stick " + degree + " " + amplitude);
    }

    @Override
    public void onRightStickChanged(final int playerOrder, final float degree, final float amplitude) {
        System.out.println("game: player " + playerOrder + " right stick " + degree + " " + amplitude);
    }

    @Override
    public void onBluetoothStateChanged(final int state) {
        // The Bluetooth state is printed as a raw int.
        System.out.println("game: bluetooth " + state);
    }

    @Override
    public void onControllerStateChanged(final int order, final int changedState, final ControllerDevice device) {
        // The order is the pad's player order, and changedState is OnStateListener.STATE_CONNECTED
        // (1) or STATE_DISCONNECTED (0).
        System.out.println("game: player " + order + " " + device.getDeviceName() + " state " + changedState);
    }
}
