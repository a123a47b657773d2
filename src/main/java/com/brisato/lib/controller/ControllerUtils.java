package com.brisato.lib.controller;

import android.content.Context;
import android.content.Intent;

import com.brisato.lib.AppVersionUtil;
import com.brisato.lib.utils.DownloadFileTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class ControllerUtils {
    public static final String KEYMAP_FILE_NAME = "controller_keymap.xml";

    /**
     * @return an Intent for the action, or null when no activity handles it
     */
    public static Intent getActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        return intent;
    }

    /**
     * @return whether a Brisato controller app is already installed
     */
    public static boolean hasPreviousVersion(Context context) {
        return AppVersionUtil.isPackageInstalled(context, "com.brisato")
                || AppVersionUtil.isPackageInstalled(context, "com.brisato.play");
    }

    /**
     * @return the non-empty lines of an asset that are not comments ('#'); empty when the asset is missing
     */
    public static List readConfigList(Context context, String assetName) {
        List list = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    list.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            GlobalLog.v("NO CONFIG: " + assetName);
        }
        return list;
    }

    public static String getKeymapDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static void makeAccessible(File file) {
        DownloadFileTask.makeAccessible(file);
    }
}
