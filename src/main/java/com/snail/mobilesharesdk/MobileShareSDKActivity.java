/*
 * Base Activity that forwards its resume, new-intent, destroy and activity-result callbacks to the
 * MobileShareSDKWrapper singleton, which relays them by reflection to the sharing plugin. Each
 * override calls super before forwarding.
 */
package com.snail.mobilesharesdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 自定义的Activity，以供MobileShare使用
 */
public class MobileShareSDKActivity extends Activity implements MobileShareSDKIActivityCall
{

    @Override
    public void onResume()
    {
        super.onResume();
        MobileShareSDKWrapper.getInstance().onResumeFunction();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        MobileShareSDKWrapper.getInstance().onNewIntentFunction(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MobileShareSDKWrapper.getInstance().onDestroyFunction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        MobileShareSDKWrapper.getInstance().onActivityResultFunction(requestCode, resultCode, data);
    }

}
