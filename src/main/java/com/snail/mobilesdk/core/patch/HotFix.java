/*
 * Loads patch jars into the app's own class loader at runtime so that their classes shadow the
 * installed ones. On API 21 and above, patch() builds a class path from jars in the private
 * "patch" directory that are named for the current versionName. It loads that path through a
 * DexClassLoader, then uses reflection to read both loaders' pathList.dexElements arrays. A merged
 * array, with the patch elements first, is written back into the app's PathClassLoader. Any
 * exception is caught and logged, and the write-back is the last step, so an earlier failure
 * leaves the loader unchanged.
 */
package com.snail.mobilesdk.core.patch;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class HotFix {

    private static final String TAG = "HotFix";

    /**
     * Classes the loader has already loaded are not replaced, so a patch only affects classes
     * first loaded after this call returns.
     */
    public static void patch(Context context) {
        try {
            loadPatches(context);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private static void loadPatches(Context context) throws Exception {
        // Below API 21 nothing is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadPatchesAboveIceCreamSandwich(context);
        }
    }

    private static void loadPatchesAboveIceCreamSandwich(Context context) throws Exception {
        ClassLoader baseDexClassLoader = context.getClassLoader();
        // Only a PathClassLoader is patched; any other loader type leaves this method doing
        // nothing.
        if (baseDexClassLoader instanceof PathClassLoader) {
            // pathList is declared on BaseDexClassLoader, and getField only looks up fields
            // declared on the class it is given, so the base class is passed instead of the
            // runtime class.
            PathClassLoader pathClassLoader = (PathClassLoader)baseDexClassLoader;
            // 拿到PathClassLoader 的pathList字段
            Object oldPathList = getField(pathClassLoader, "pathList",
                    BaseDexClassLoader.class);

            // 拿到pathList字段里的dexElements字段
            Object oldDexElements = getField(oldPathList, "dexElements",
                    oldPathList.getClass());

            Log.d(TAG, "dex elements is: " + oldDexElements);
            // 获得patchPath路径下的新的dexElements
            ClassLoader newDexClassLoader = new DexClassLoader(
                    /*files*/getDexPath(context), /*oDir*/context.getDir("dex", 0).getPath(), null, baseDexClassLoader);
            // The new loader exists only to have the patch jars turned into dex elements,
            // optimized into the app's private "dex" directory; its own pathList is then read the
            // same way as the app loader's.
            Object newPathList = getField(newDexClassLoader, "pathList", BaseDexClassLoader.class);
            Object newDexElements = getField(newPathList, "dexElements",
                    newPathList.getClass());

            Log.d(TAG, "new dex elements is: " + newDexElements);

            // 合并成新的dexElements放在数组的前面
            Object allDexElements = combineObjectArrays(newDexElements,
                    oldDexElements);

            // Class lookup walks dexElements from index 0 and takes the first match, so a patched
            // class placed ahead of the originals wins over the installed copy.
            Log.d(TAG, "combined dex elements is: " + allDexElements);

            // 然后将这个Object放进原先的PathClassLoader里面
            setField(oldPathList, "dexElements", allDexElements,
                    oldPathList.getClass());
        }
    }

    private static void loadPatchesUnderIceCreamSandwich() {
    }

    /**
     * For versionName "1.2", a file "1.2_5.jar" is taken and "1.3_5.jar", "1.2_5.dex" and
     * "antidex.jar" are not; with no matching files this returns an empty string.
     */
    private static String getDexPath(Context context) throws Exception {
        StringBuilder sb = new StringBuilder();
        File patchDir = new File(getPatchPath(context));
        File[] patchFiles = patchDir.listFiles();
        String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // listFiles returns null when the directory cannot be listed, and versionName may be null,
        // so either case yields an empty path.
        if (appVersion != null && patchFiles != null && patchFiles.length > 0) {
            List<Patch> list = new ArrayList<>();
            for (File f : patchFiles) {
                String fileName = f.getName();
                if (!TextUtils.isEmpty(fileName) && fileName.startsWith(appVersion + "_") && fileName.endsWith(".jar")) {
                    Patch patch = new Patch();
                    patch.name = fileName;
                    // For "1.2_5.jar", characters from index 4 up to length minus 4 give "5"; a
                    // non-numeric middle such as "1.2_x.jar" throws NumberFormatException, which
                    // aborts patching and is logged by patch().
                    patch.id = Integer.parseInt(fileName.substring(appVersion.length() + 1, fileName.length() - 4));
                    patch.path = f.getPath();
                    list.add(patch);
                }
            }
            // Patch sorts by descending id, so with ids 3 and 7 the id-7 jar comes first and its
            // classes take precedence.
            Collections.sort(list);
            for (Patch p : list) {
                Log.d(TAG, "patch name is " + p.name + " , append to dexPath.");
                // Each entry is preceded by the separator, giving a string like
                // ":<dir>/1.2_7.jar:<dir>/1.2_3.jar".
                sb.append(File.pathSeparator).append(p.path);
            }
        }
        Log.d(TAG, "dex path is: " + sb.toString());
        return sb.toString();
    }

    /**
     * Copies the bundled asset antidex.jar into the patch directory once, skipping the copy when
     * the file already exists; the whole asset is read into memory before writing.
     */
    private static void prepareAntiDexFile(Context context) throws Exception {
        File antiDex = new File(getAntiDexPatchPath(context));
        if (!antiDex.exists()) {
            BufferedSource in = null;
            BufferedSink out = null;
            try {
                in = Okio.buffer(Okio.source(context.getAssets().open("antidex" +
                        ".jar")));
                out = Okio.buffer(Okio.sink(antiDex));
                out.write(in.readByteArray());
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * getDir creates the directory if absent; PatchUpgrader downloads into the same directory that
     * getDexPath reads.
     */
    public static String getPatchPath(Context context) {
        File dir = context.getDir("patch", 0);
        return dir.getPath();
    }

    private static String getAntiDexPatchPath(Context context) {
        File dir = new File(getPatchPath(context) + "/antidex.jar");
        return dir.getPath();
    }

    /**
     * With 2 patch elements and 5 original ones the result has length 7, patch elements at indexes
     * 0–1 and originals at 2–6.
     */
    private static Object combineObjectArrays(Object first, Object second) {
        Class<?> clazz = first.getClass();
        int len1 = Array.getLength(first);
        int len2 = Array.getLength(second);
        int allLen = len1 + len2;
        // The element type is taken from the first array, so both arrays must hold the same
        // element type for the second copy to succeed.
        Object result = Array.newInstance(clazz.getComponentType(), allLen);

        System.arraycopy(first, 0, result, 0, len1);
        System.arraycopy(second, 0, result, len1, len2);

        Log.d(TAG, "length1 is " + len1 + " , length2 is " + len2 + " , " +
                "length3 is " + Array.getLength(result));

        return result;
    }

    private static void setField(Object target, String name, Object value,
                                 Class<?> clazz) throws SecurityException,
            IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object getField(Object target, String name, Class<?> clazz)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException {

        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Ordering is by id alone, highest first; equal ids compare as 0 and keep no defined
     * precedence between them.
     */
    static class Patch implements Comparable<Patch> {
        String name;
        String path;
        int id;

        @Override
        public int compareTo(Patch another) {
            return id > another.id ? -1 : id < another.id ? 1 : 0;
        }
    }
}
