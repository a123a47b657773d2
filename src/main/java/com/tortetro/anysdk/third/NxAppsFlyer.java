/*
 * Forwards game milestones (registration, role creation, tutorial, purchase, level and login) to
 * the AppsFlyer SDK as named events with small value maps. A single instance is created eagerly
 * and reached through getInstance. onCreate sets the device identifiers, starts tracking with the
 * developer key and sets the currency, so it has to run before any event method for those events
 * to be attributed. Every event method builds a fresh HashMap and calls trackEvent on the shared
 * AppsFlyerLib instance.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class NxAppsFlyer {

    private static NxAppsFlyer instance = new NxAppsFlyer();
    private static String _account = "";
    private static String _productID = "";
    private static String _price = "";
    private final static Logger _LOGGER = LoggerFactory.getLogger(NxAppsFlyer.class);

    private NxAppsFlyer() {
    }

    public static NxAppsFlyer getInstance() {
        return instance;
    }

    /**
     * The identifiers are set before startTracking so the first tracking session already carries
     * them. setCurrencyCode applies to revenue values sent later by onPurchase.
     */
    public void onCreate(Activity context) {
        AppsFlyerLib
                .getInstance()
                .setImeiData(
                        "IMEI_DATA_HERE"); // set imei data
        AppsFlyerLib
                .getInstance()
                .setAndroidIdData(
                        "ANDROID_ID_DATA_HERE"); // set android id data
        AppsFlyerLib.getInstance().startTracking(
                context.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
    }

    public void onRegistered(Activity context, String account) {
        _LOGGER.debug("onLogin");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", account);
        AppsFlyerLib.getInstance().trackEvent(context,
                "registration" /* eventName */,
                eventValue);
    }

    public void onCreateRole(Activity context, String roleName) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("AF_CreateRole", roleName);
        AppsFlyerLib.getInstance().trackEvent(context, "CreateRole",
                eventValue);
    }

    public void onFinishTutorial(Activity context) {
        AppsFlyerLib.getInstance().trackEvent(context,
                "tutorialcompletion" /* eventName */, null);
    }

    /**
     * Sends two separate events: "revenue" carries the price string under af_revenue, then
     * "purchase" carries the product id under af_content_id. The price is passed on as given, not
     * parsed.
     */
    public void onPurchase(Activity context, String price, String productID) {
        _LOGGER.debug("onPurchase");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        AppsFlyerLib.getInstance().trackEvent(context,
                "revenue" /* eventName */, eventValue);

        eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", productID);
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(),
                "purchase", eventValue);
    }

    /**
     * The level argument is not read: every call sends the same "level21" event with an empty
     * value map.
     */
    public void onRoleLevel(Activity context, int level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(
                context.getApplicationContext(), "level21", eventValue);
    }

    public void onLogin(Activity context, String account) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Login", account);
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(),
                "login", eventValue);
    }

}
