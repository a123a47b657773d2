/*
 * Stand-in for the game engine that runs the app. Under Robolectric, the Android host here, it starts the
 * Application of the manifest and the given Activity, then reads script lines from standard input and plays them as the
 * engine's scripts would:
 *   Class.method(arg, ...)   a static call; Class is a full name or a simple name in the engine-facing packages;
 *                            arguments are "strings", numbers, true/false, null, the word activity, or new Class(arg, ...)
 *   key KEYCODE_NAME         a key press (down and up) sent to the Activity, from a fake connected gamepad
 *   install PACKAGE          an app installed on the device (e.g. com.tencent.mm, WeChat)
 *   # ...                    a comment
 * After each line it runs the main looper for a while, starts the Activities of the app that the app asked for, and
 * prints every AndroidJavaBridge callback ("<"), return value ("="), error ("!"), toast, and Intent handed to another
 * app ("->"). The billing SDK's sandbox server (127.0.0.1:18081) is the stand-in SandboxServer.
 * Run: stubs/host/start [Activity class] < stubs/host/<input file>
 */
package enginehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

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
            try {
                SandboxServer.start();
            } catch (Exception e) {
                System.out.println("! sandbox server: " + e);
            }
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(
                    new InputDevice.Builder().setId(PAD_ID).setName("Gamepad")
                            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
            Class<? extends Activity> activityClass = Class.forName(System.getProperty("host.activity")).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass).setup().get();
            System.out.println("started " + activityClass.getName());
            settle(activity);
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
                    } else if (line.startsWith("install ")) {
                        PackageInfo app = new PackageInfo();
                        app.packageName = line.substring(8).trim();
                        shadowOf(activity.getPackageManager()).installPackage(app);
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
                settle(activity);
            }
        }
    }

    /**
     * Runs the main looper, its clock moving with the time waited, while worker threads and servers answer,
     * and starts the Activities the app asks for.
     */
    private static void settle(Activity activity) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo.packageName.equals(activity.getPackageName())) {
                    Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
                } else {
                    System.out.println("-> " + intent + describe(intent.getExtras()));
                }
            }
            Thread.sleep(50);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String describe(Bundle extras) {
        StringBuilder text = new StringBuilder();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        return text.toString();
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
        List<String> args = splitArgs(line.substring(open + 1, line.length() - 1));
        if (target.startsWith("new ")) {
            for (Constructor<?> constructor : findClass(target.substring(4).trim()).getConstructors()) {
                if (constructor.getParameterTypes().length == args.size()) {
                    return constructor.newInstance(values(activity, args, constructor.getParameterTypes()));
                }
            }
            throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
        }
        int dot = target.lastIndexOf('.');
        Class<?> owner = findClass(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == args.size()) {
                return method.invoke(null, values(activity, args, method.getParameterTypes()));
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private static Object[] values(Activity activity, List<String> args, Class<?>[] types) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(activity, args.get(i), types[i]);
        }
        return values;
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
        int depth = 0;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == ')')) {
                depth += c == '(' ? 1 : -1;
            }
            if (c == ',' && !quoted && depth == 0) {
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

    private static Object convert(Activity activity, String arg, Class<?> type) throws Exception {
        if (arg.equals("null")) {
            return null;
        }
        if (arg.startsWith("new ")) {
            return call(activity, arg);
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
