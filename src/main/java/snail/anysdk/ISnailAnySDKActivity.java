/*
 * Declares the callbacks an SDK implementation receives for each host activity lifecycle event,
 * plus the application's onCreate. Every activity callback is passed the activity, so one
 * implementation can serve whichever activity forwards to it.
 */
package snail.anysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract interface ISnailAnySDKActivity
{
	

    public abstract void callOnNewIntentFunction(Activity activity,Intent intent);
    
    public abstract void callOnStop(Activity activity);
    
    public abstract void callOnStart(Activity activity);
    
    public abstract void callOnSaveInstanceState(Activity activity,Bundle bundle);
    
    public abstract void callOnRestart(Activity activity);
    
    public abstract void callOnResume(Activity activity);
    
    public abstract void callOnPause(Activity activity);
    
    public abstract void callOnDestroy(Activity activity);
    
    public abstract void callOnConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Takes the same request code, result code and data Intent that Activity.onActivityResult
     * delivers.
     */
    public abstract void callOnActivityResult(Activity activity, int requestCode,int resultCode,Intent data);

    public abstract void onApplicationOnCreate(Application application);

 
 
}
