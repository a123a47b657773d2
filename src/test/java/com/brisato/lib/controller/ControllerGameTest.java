/*
 * Robolectric tests that run controller-SDK game activities through real lifecycles. Before each
 * test, a fake gamepad with device id PAD is registered in the shadow InputManager. Key and motion
 * events built by key, press and move are dispatched to the activity. The lines a PlainGame
 * records, or the key codes a UnityGame records, are then compared with expected lists.
 * ShadowNativeGame is installed for the whole class, and several tests end by answering the exit
 * prompt through exitThroughPrompt, which checks that the game finishes and that its process is
 * marked killed.
 */
package com.brisato.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.NativeActivity;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import controllerexample.PadGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Game Activities on the controller SDK, started as Android starts them, with a fake gamepad connected and its keys
 * and sticks as synthetic events. The app's own nibirusdk.config is in force (full screen, driver check, auto guide).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControllerGameTest.ShadowNativeGame.class)
public class ControllerGameTest {
    /**
     * Device id of the fake gamepad. Every synthetic key and motion event carries it, so the SDK
     * credits them to this pad, which is player 1 in the expectations.
     */
    private static final int PAD = 7;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Test only: Robolectric cannot load a native game's library, so NativeActivity starts as a plain Activity. */
    @Implements(NativeActivity.class)
    public static class ShadowNativeGame extends ShadowActivity {
        @RealObject
        private NativeActivity real;

        @Implementation
        protected void onCreate(Bundle state) {
            // The @Direct reflector call runs the real code of Activity.onCreate. The activity
            // gets a normal create step, but the body of NativeActivity's own onCreate is never
            // entered.
            reflector(ActivityReflector.class, real).onCreate(state);
        }
    }

    @ForType(Activity.class)
    public interface ActivityReflector {
        @Direct
        void onCreate(Bundle state);
    }

    /**
     * Test game that turns each SDK callback into one text line in heard (kind, player order, then
     * values), so a whole event sequence can be checked with a single list comparison.
     */
    public static class PlainGame extends ControllerActivityInternal {
        final List<String> heard = new ArrayList<String>();

        @Override
        public void onControllerServiceReady(boolean result) {
            heard.add("ready " + result);
        }

        @Override
        public void onControllerStateChanged(int order, int changedState, ControllerDevice dev) {
            heard.add("state " + order + " " + changedState + " " + dev.getDeviceName());
        }

        @Override
        public void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent key) {
            heard.add("down " + playerOrder + " " + keyCode);
        }

        @Override
        public void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent key) {
            heard.add("up " + playerOrder + " " + keyCode);
        }

        @Override
        public void onLeftStickChanged(int playerOrder, float degree, float amplitude) {
            heard.add("left " + playerOrder + " " + degree + " " + amplitude);
        }

        @Override
        public void onRightStickChanged(int playerOrder, float degree, float amplitude) {
            heard.add("right " + playerOrder + " " + degree + " " + amplitude);
        }

        /**
         * Returns true so touches made from the cursor count as handled; the line records only the
         * action code, 0 for down and 1 for up.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            heard.add("touch " + event.getAction());
            return true;
        }
    }

    /**
     * Unity-style game whose onKeyDown keeps every key code it receives, so the test can see which
     * key codes the SDK derives from stick motion.
     */
    public static class UnityGame extends ExUnityGameActivity {
        final List<Integer> keys = new ArrayList<Integer>();

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add(keyCode);
            return true;
        }
    }

    /**
     * VR variant with no overrides, so only the behavior inherited from ExVRUnityGameActivity is
     * exercised.
     */
    public static class VrGame extends ExVRUnityGameActivity {
    }

    /**
     * Runs before every test and registers the fake pad with gamepad and joystick sources, so it
     * is present when that test's activity is created.
     */
    @Before
    public void connectPad() {
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(PAD)
                .setName("Pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
    }

    /**
     * Dispatches one key event from the fake pad and returns whether the activity handled it. The
     * KeyEvent arguments are down time, event time, action, code, repeat, meta state, device id,
     * scan code, flags and source.
     */
    private static boolean key(Activity game, int action, int keyCode) {
        return game.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    /**
     * A full press, down then up, with both handled results ignored.
     */
    private static void press(Activity game, int keyCode) {
        key(game, KeyEvent.ACTION_DOWN, keyCode);
        key(game, KeyEvent.ACTION_UP, keyCode);
    }

    /** A move on the pad: pairs of axis and value. */
    private static MotionEvent move(float... axesAndValues) {
        MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
        // Values are read in pairs, so the argument count must be even or the last index runs past
        // the array. Each axis id comes in as a float and is cast to int. With no arguments every
        // axis stays zero, which the tests use to release sticks, triggers and hat.
        for (int i = 0; i < axesAndValues.length; i += 2) {
            axes.setAxisValue((int) axesAndValues[i], axesAndValues[i + 1]);
        }
        // Builds a single-pointer move event from device PAD with joystick source, so it goes
        // through generic motion handling rather than touch.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{axes}, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /** The heard keys and touches, without the stick positions. */
    private static List<String> filter(List<String> heard) {
        // Stick lines are removed so the expected list covers only key and touch lines, whatever
        // stick positions the moves also report.
        List<String> kept = new ArrayList<String>();
        for (String line : heard) {
            if (!line.startsWith("left") && !line.startsWith("right")) {
                kept.add(line);
            }
        }
        return kept;
    }

    /** The exit prompt the game asked for, answered "exit": the game ends with its process. */
    private static void exitThroughPrompt(Activity game) {
        // Takes the next activity started for result, which must be VRTipActivity with request
        // code 100; if none was started, the access to prompt.intent fails.
        ShadowActivity.IntentForResult prompt = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(VRTipActivity.class.getName(), prompt.intent.getComponent().getClassName());
        assertEquals(100, prompt.requestCode);
        // 101 is the result the tip activity gives on Back in the general-game test. Delivering it
        // must finish the game and kill its process, as ShadowProcess records.
        shadowOf(game).receiveResult(prompt.intent, 101, null);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void plainGameHearsThePadsStateKeysSticksAndHatWhileEnabled() {
        // setup runs create, start, post-create, resume and visible. Idling the main looper
        // afterwards lets queued SDK work, such as the state and service-ready callbacks, run
        // before the checks.
        ActivityController<PlainGame> controller = Robolectric.buildActivity(PlainGame.class).setup();
        PlainGame game = controller.get();
        ShadowLooper.idleMainLooper();
        // The game window must carry the keep-screen-on flag once it is running.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        assertTrue(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(key(game, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(game.dispatchGenericMotionEvent(
                move(MotionEvent.AXIS_X, 1, MotionEvent.AXIS_RZ, -0.5f, MotionEvent.AXIS_HAT_X, 1)));
        // Trace: the pad becomes player 1 (state 1 1), then the service reports ready, and A is
        // key code 96. AXIS_X 1 gives the left stick at 0 degrees with amplitude 1.0. AXIS_RZ -0.5
        // gives the right stick at 90 degrees with amplitude 0.5. HAT_X 1 arrives as a DPAD_RIGHT
        // key-down, 22.
        assertEquals(Arrays.asList("state 1 1 Pad", "ready true", "down 1 96", "up 1 96", "left 1 0.0 1.0",
                "right 1 90.0 0.5", "down 1 22"), game.heard);
        // After pause, pad input is no longer handled: dispatch returns false and nothing is
        // added, so heard keeps its seven lines.
        controller.pause();
        assertFalse(key(game, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(game.dispatchGenericMotionEvent(move(MotionEvent.AXIS_Y, 1)));
        assertEquals(7, game.heard.size());
    }

    @Test
    public void padsTakeTheFreeOrdersTriggersBecomeKeysAndTheCursorTouchesTheGame() {
        InputManager inputs = app.getSystemService(InputManager.class);
        ActivityController<PlainGame> controller = Robolectric.buildActivity(PlainGame.class).setup();
        PlainGame game = controller.get();
        ShadowLooper.idleMainLooper();
        // Startup lines are cleared so the list below holds only this scenario's events.
        game.heard.clear();
        IControllerInternalService service = (IControllerInternalService) game.getControllerService();
        // With L2/R2 enabled, trigger movement is delivered as key events, as the 104
        // (KEYCODE_BUTTON_L2) lines below show.
        service.setEnableL2R2(true);

        // a second pad is taken in on its first key; the first one, gone, is let go when the game comes back
        shadowOf(inputs).addInputDevice(new InputDevice.Builder().setId(8).setName("Pad 2")
                .setSources(InputDevice.SOURCE_GAMEPAD).build());
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0, 0, 8, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        shadowOf(inputs).removeInputDevice(PAD);
        // The full background-and-return cycle is what lets the SDK notice the removed pad: player
        // 1's slot is released with state 0, while Pad 2 keeps order 2.
        controller.pause().stop().restart().resume();
        // Pad 2 takes order 2 because order 1 still belongs to the first pad when B (97) is
        // pressed.
        assertEquals(Arrays.asList("state 2 1 Pad 2", "down 2 97", "state 1 0 Pad"), game.heard);
        assertEquals(1, service.getDevices().size());

        game.heard.clear();
        // Trace: LTRIGGER 0.9 presses L2 (104). The next move keeps the trigger at 0.8 and adds
        // HAT_Y -1, which presses DPAD_UP (19). The empty move zeroes every axis, releasing 19 and
        // then 104. All four lines are credited to player 1.
        game.dispatchGenericMotionEvent(move(MotionEvent.AXIS_LTRIGGER, 0.9f));
        game.dispatchGenericMotionEvent(move(MotionEvent.AXIS_LTRIGGER, 0.8f, MotionEvent.AXIS_HAT_Y, -1));
        game.dispatchGenericMotionEvent(move());
        // Once a cursor exists, pressing A reaches the game as a touch: onTouchEvent sees
        // ACTION_DOWN (0) and ACTION_UP (1), and no key line for A appears.
        service.getCursorService().createCursor(android.R.drawable.btn_star_big_on);
        press(game, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList("down 1 104", "down 1 19", "up 1 19", "up 1 104", "touch 0", "touch 1"),
                filter(game.heard));
    }

    @Test
    public void generalGamePassesTheDriverCheckGoesFullScreenShowsTheGuideAndAsksBeforeExit() {
        // Both values are static and survive earlier tests in this JVM; resetting them lets the
        // guide page open again for this game.
        InfoActivity.isStart = false;
        ControllerServiceImpl.lastInfoCloseTime = 0;
        PadGameActivity game = Robolectric.buildActivity(PadGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The general game's service must pass the driver check, and the decor view must carry
        // SYSTEM_UI_FLAG_FULLSCREEN.
        assertTrue(game.mControllerService.isServiceEnable());
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        Intent guide = shadowOf(game).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is InfoActivity opened with view 0; views 0 to 2 are covered by the info-pages
        // test.
        assertEquals(0, guide.getIntExtra("view", -1));
        // Back does not leave the game directly. It starts the exit prompt for result, which is
        // only peeked here so it stays queued for exitThroughPrompt.
        press(game, KeyEvent.KEYCODE_BACK);
        Intent prompt = shadowOf(game).peekNextStartedActivityForResult().intent;
        // The prompt is built from the same intent, to confirm that Back inside it answers 101,
        // the code later fed back to the game.
        VRTipActivity tip = Robolectric.buildActivity(VRTipActivity.class, prompt).setup().get();
        press(tip, KeyEvent.KEYCODE_BACK);
        assertEquals(101, shadowOf(tip).getResultCode());
        exitThroughPrompt(game);
    }

    @Test
    public void unityGameGetsTheStickAsDpadKeysAndAsksBeforeExitOnSelect() {
        UnityGame game = Robolectric.buildActivity(UnityGame.class).setup().get();

        // AXIS_X -1 is a full push to the left; the Unity game receives it only as
        // KEYCODE_DPAD_LEFT through onKeyDown.
        game.dispatchGenericMotionEvent(move(MotionEvent.AXIS_X, -1));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT), game.keys);
        press(game, KeyEvent.KEYCODE_BUTTON_SELECT);
        exitThroughPrompt(game);
    }

    @Test
    public void vrGameTogglesTheArrowCursorOnStartAndAsksBeforeExitOnSelect() {
        VrGame game = Robolectric.buildActivity(VrGame.class).setup().get();
        CursorService cursor = Controller.getControllerService(game).getCursorService();

        // Start toggles the cursor. The first press shows it and adds an ImageView, drawn from the
        // app's drawable named arrow, as the decor view's last child; the second press hides it.
        press(game, KeyEvent.KEYCODE_BUTTON_START);
        assertTrue(cursor.isCursorShow());
        ViewGroup window = (ViewGroup) game.getWindow().getDecorView();
        ImageView arrow = (ImageView) window.getChildAt(window.getChildCount() - 1);
        assertEquals(app.getResources().getIdentifier("arrow", "drawable", app.getPackageName()),
                shadowOf(arrow.getDrawable()).getCreatedFromResId());
        press(game, KeyEvent.KEYCODE_BUTTON_START);
        assertFalse(cursor.isCursorShow());
        press(game, KeyEvent.KEYCODE_BUTTON_SELECT);
        exitThroughPrompt(game);
    }

    @Test
    public void infoPagesShowTheGuideSettingsAndHelpOfThePadsAndCloseOnBack() {
        // Expected start of each page's text. Every TextView in the page's first content child
        // adds its text plus a newline, so the help title line ends in a newline.
        String[] shown = {"Controller guide\nPlayer 1, Pad: standard gamepad keys", "Controller settings\nPlayer 1: Pad",
                "Help\n"};
        for (int view = 0; view < 3; view++) {
            Intent intent = new Intent(app, InfoActivity.class).putExtra("view", view);
            InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
            ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < page.getChildCount(); i++) {
                text.append(((TextView) page.getChildAt(i)).getText()).append('\n');
            }
            // The message argument prints the actual page text whenever the prefix does not match.
            assertTrue(text.toString(), text.toString().startsWith(shown[view]));
            press(info, KeyEvent.KEYCODE_BACK);
            assertTrue(info.isFinishing());
        }
    }

    @Test
    public void internalControllerHandsTheVendorAppsItsServiceWithoutDriverCheck() {
        // No pad is connected here: the internal service's checkBrisatoInstall still returns true,
        // while a game's service returns false.
        shadowOf(app.getSystemService(InputManager.class)).removeInputDevice(PAD);
        Activity vendorApp = Robolectric.buildActivity(Activity.class).get();
        Activity game = Robolectric.buildActivity(Activity.class).get();

        // The two-argument call gives the internal service for the vendor activity, and the
        // one-argument call must return that same instance.
        ControllerService internal = InternalController.getControllerService(vendorApp, true);
        assertSame(internal, InternalController.getControllerService(vendorApp));
        assertTrue(internal instanceof IControllerInternalService);
        assertTrue(internal.checkBrisatoInstall(vendorApp, true));
        assertFalse(Controller.getControllerService(game).checkBrisatoInstall(game, false));
    }

    @Test
    public void copiedEventCarriesItsValuesInItsBundle() {
        // Player order 2, device PAD, action down, key A.
        ControllerKeyEvent key = new ControllerKeyEvent(2, PAD, BaseEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        // The copy constructor is reached through an anonymous subclass that only supplies
        // getUnityMessage. The test checks that the copy's data bundle holds the source event's
        // player order, device id and event time.
        BaseEvent copy = new BaseEvent(key) {
            @Override
            public String getUnityMessage() {
                return "copy";
            }
        };
        assertEquals(2, copy.data.getInt("playerOrder"));
        assertEquals(PAD, copy.data.getInt("deviceId"));
        assertEquals(key.getEventTime(), copy.data.getLong("eventTime"));
    }
}
