/*
 * Declares the four Activity callbacks that MobileShareSDKActivity overrides and forwards to the
 * wrapper.
 */
package com.snail.mobilesharesdk;

import android.content.Intent;

/**
 * 自定义的Activity方法接口
 *             
 */
public interface MobileShareSDKIActivityCall
{

    public abstract void onResume();

    public abstract void onNewIntent(Intent intent);

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
