/*
 * Reports account and progression events to Facebook App Events. onAppCreate initializes the SDK
 * with the application context and activates app event logging, so it has to run before the
 * per-activity methods. Each other method creates a new AppEventsLogger for the given activity,
 * fills a Bundle with parameters and logs one standard or custom event. The nested holder class
 * creates the singleton lazily on the first getInstance call.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class NxFaceBookCollect {

    /**
     * The JVM initializes this nested class, and so INSTANCE, on the first getInstance call. Class
     * initialization makes that creation happen only once.
     */
    private static class NxFaceBookCollectSelf {
        private static final NxFaceBookCollect INSTANCE = new NxFaceBookCollect();
    }

    public static NxFaceBookCollect getInstance() {
        return NxFaceBookCollectSelf.INSTANCE;
    }

    public void onAppCreate(Application application) {
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(application);
    }

    public void onRegistered(Activity context, String account) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, account);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    public void onFinishTutorial(Activity context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1"); // "1" for 完成or "0" for 失败
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
    }

    /**
     * The price string is parsed as a double, so "4.99" becomes BigDecimal 4.99 in USD. A
     * non-numeric string throws NumberFormatException and null throws NullPointerException, and
     * both reach the caller.
     */
    public void onPurchase(Activity context, String price, String productID) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(BigDecimal.valueOf(Double.valueOf(price)), Currency.getInstance("USD"));
    }

    /**
     * Only levels 17, 20, 30 and 40 produce an achieved-level event, with the level sent as a
     * string parameter. Any other level logs nothing.
     */
    public void onRoleLevel(Activity context, int level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        switch (level){
            case 17:
                parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL,"17");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
                break;
            case 20:
                parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL,"20");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
                break;
            case 30:
                parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL,"30");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
                break;
            case 40:
                parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL,"40");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike onRoleLevel, this logs every VIP level, using custom event and parameter names.
     */
    public void onRoleVipLevel(Activity context, int level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString("fb_vip_level", String.valueOf(level));
        logger.logEvent("fb_mobile_vip_level_achieved", parameters);
    }

    public void onLogin(Activity context, String account) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        // The account argument is stored under the "roleName" key.
        parameters.putString("roleName", account);
        logger.logEvent("login", parameters);
    }
}
