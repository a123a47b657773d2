/*
 * Stand-in for the game engine that runs the app (DESIGN.md §6). Under Robolectric, the Android host here, it starts the
 * Application of the manifest and the given Activity, then reads script lines from standard input and plays them as the
 * engine's scripts would:
 *   Class.method(arg, ...)   a static call; Class is a full name or a simple name in the engine-facing packages;
 *                            arguments are "strings", numbers, true/false, null, or the word activity
 *   key KEYCODE_NAME         a key press (down and up) sent to the Activity, from a fake connected gamepad
 *   # ...                    a comment
 * After each line it runs the main looper for a while and prints every AndroidJavaBridge callback and each return value.
 * Run: stubs/host/start [Activity class] < stubs/host/<input file>
 */
package enginehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.pelverel.libapplicationkit.AndroidJavaBridge;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineHost {

    private static final String[] PACKAGES = {"com.pelverel.libapplicationkit.", "com.pelverel.libapplicationkitoversea.",
            "com.snail.mobilesdk.platform."};
    // the fake gamepad that is connected for the controller SDK, and on which the keys are pressed
    private static final int PAD_ID = 5;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("host.activity", args[0]);
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            AndroidJavaBridge.getInstance().setScriptListener(new AndroidJavaBridge.ScriptListener() {
                @Override
                public void onInvoke(String functionName, Object[] args) {
                    System.out.println("< " + functionName + Arrays.deepToString(args));
                }
            });
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(
                    new InputDevice.Builder().setId(PAD_ID).setName("Gamepad")
                            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
            Class<? extends Activity> activityClass = Class.forName(System.getProperty("host.activity")).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass).setup().get();
            System.out.println("started " + activityClass.getName());
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    if (line.startsWith("key ")) {
                        press(activity, line.substring(4).trim());
                    } else {
                        Object value = call(activity, line);
                        if (value != null) {
                            System.out.println("= " + value);
                        }
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle();
            }
        }
    }

    /** Runs the main looper while worker threads and servers answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void press(Activity activity, String keyName) {
        int code = KeyEvent.keyCodeFromString(keyName);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, PAD_ID, 0, 0, InputDevice.SOURCE_GAMEPAD));
        }
    }

    private static Object call(Activity activity, String line) throws Exception {
        int open = line.indexOf('(');
        if (open < 0 || !line.endsWith(")")) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        String target = line.substring(0, open).trim();
        int dot = target.lastIndexOf('.');
        Class<?> owner = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        List<String> args = splitArgs(line.substring(open + 1, line.length() - 1));
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(activity, args.get(i), types[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static List<String> splitArgs(String text) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ',' && !quoted) {
                args.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.toString().trim().length() > 0 || !args.isEmpty()) {
            args.add(current.toString().trim());
        }
        return args;
    }

    private static Object convert(Activity activity, String arg, Class<?> type) {
        if (arg.equals("null")) {
            return null;
        }
        if (arg.equals("activity")) {
            return activity;
        }
        String text = arg.startsWith("\"") && arg.endsWith("\"") && arg.length() > 1 ? arg.substring(1, arg.length() - 1) : arg;
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        return text;
    }
}
