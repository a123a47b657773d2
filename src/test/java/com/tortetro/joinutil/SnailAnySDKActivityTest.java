package com.tortetro.joinutil;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.tortetro.anysdk.third.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnailAnySDKActivityTest {

    @Test
    public void appStartAndLifecycleReachTheJoin() {
        Bundle activated = AppEventsLogger.getLoggedEvents().get(AppEventsLogger.getLoggedEvents().size() - 1);
        assertEquals("fb_mobile_activate_app", activated.getString("_eventName"));
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), ImageUtil.getSdCardPath());

        Robolectric.buildActivity(SnailAnySDKActivity.class).setup().pause().stop().restart().resume()
                .configurationChange().saveInstanceState(new Bundle()).newIntent(null).destroy();
    }
}
