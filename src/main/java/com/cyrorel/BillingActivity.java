/*
 * Opens a dialog-style page for a given class name and keeps the app's resources on the locale
 * held in DataCache. startPage launches this activity from the engine's current activity, passing
 * the class name in the "class" extra and an optional bundle in "args". refreshLocal runs before
 * each superclass call in onCreate, onResume and onConfigurationChanged, so the superclass always
 * works with resources already switched to the cached locale.
 */
package com.cyrorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPageActivity;
import com.cyrorel.os.MyEngine;

public class BillingActivity extends DialogPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applying the locale before super.onCreate means resources read during the superclass's
        // setup already use the cached locale.
        refreshLocal(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        refreshLocal(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can bring back the system locale, so the cached one is applied
        // again before the superclass handles the change.
        refreshLocal(this);
        super.onConfigurationChanged(newConfig);
    }

    public static void startPage(Class<?> fragmentClass) {
        BillingActivity.startPage(fragmentClass, null);
    }

    public static void startPage(Class<?> fragmentClass, Bundle bundle) {
        // The engine must hold a current activity when this is called, because the intent is built
        // from it and started on it.
        Activity activity = MyEngine.getEngine().getActivity();
        Intent i = new Intent(activity, BillingActivity.class);
        i.putExtra("class", fragmentClass.getName());
        // The one-argument overload passes null here, so "args" may be absent or null.
        i.putExtra("args", bundle);
        activity.startActivity(i);
    }

    public static void refreshLocal(Context context) {
        // If no locale is cached, the resources keep whatever configuration they already have.
        if (DataCache.getInstance().locale != null) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.locale = DataCache.getInstance().locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }
}
