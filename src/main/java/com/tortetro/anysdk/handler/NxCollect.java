/*
 * Routes game tracking events to the AppsFlyer, Facebook and Google Adwords wrappers. A shared
 * instance, created eagerly, comes from getInstance. Lifecycle hooks forward app and activity
 * creation, and CollectActionAdsEventFunction dispatches a named event string to a private handler
 * that picks which wrappers to call. One-time milestones (tutorial, level thresholds,
 * registration) are guarded by boolean flags in SharedPreferences, so each is reported once per
 * app data and survives restarts. Login and revenue can also be called directly and are reported
 * every time.
 */
package com.tortetro.anysdk.handler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tortetro.anysdk.third.NxAppsFlyer;
import com.tortetro.anysdk.third.NxFaceBookCollect;
import com.tortetro.anysdk.third.NxGoogleAdwords;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class NxCollect {

    private final static Logger _LOGGER = LoggerFactory.getLogger(NxCollect.class);

    public static NxCollect getInstance() {
        return instance;
    }

    /**
     * Built at class load; the public constructor still allows other instances, which hold only
     * the constant event names below.
     */
    private static NxCollect instance = new NxCollect();

    public NxCollect() {

    }

    /**
     * Only the Facebook wrapper gets the application-level create; AppsFlyer and Adwords are
     * started from CollectOnCreate with an Activity.
     */
    public void CollectOnAppCreate(Application _application) {
        _LOGGER.debug("CollectOnAppCreate");
        NxFaceBookCollect.getInstance().onAppCreate(_application);
    }

    public void CollectOnCreate(Activity context) {
        _LOGGER.debug("CollectOnCreate");
        NxAppsFlyer.getInstance().onCreate(context);
        NxGoogleAdwords.getInstance().onFirstLaunch(context);
    }

    /**
     * Start and stop hooks have empty bodies, so calling them has no effect.
     */
    public void CollectOnStart(Activity context) {
    }

    public void CollectOnStop(Activity context) {

    }

    /**
     * Event names matched exactly and case-sensitively against trackEvent in
     * CollectActionAdsEventFunction.
     */
    private final String OVERSEAS_REGISTRATION = "Registration";
    private final String OVERSEAS_CREATEROLE = "CreateRole";
    private final String OVERSEAS_TUTORIAL = "TutorialCompletion";
    private final String OVERSEAS_REVENUE = "Revenue";
    private final String OVERSEAS_PURCHASE = "Purchase";
    private final String OVERSEAS_VIPLEVEL = "VipLevel";
    private final String OVERSEAS_ROLELEVEL = "RoleLevel";
    private final String OVERSEAS_LOGIN = "Login";

    /**
     * Depending on trackEvent, value carries a string (account, login value or "productId,price")
     * and numValue carries a level. CreateRole is caught by the negated check and makes no call,
     * and names with no branch, such as Purchase, are ignored too. A null trackEvent matches
     * nothing, because equals is called on the constants.
     */
    public void CollectActionAdsEventFunction(Activity _Activity,String trackEvent, String value, int numValue) {
        _LOGGER.debug("CollectActionAdsEventFunction");
        _LOGGER.debug("activity", _Activity);
        _LOGGER.debug("trackEvent", trackEvent);
        _LOGGER.debug("value", value);
        _LOGGER.debug("numValue", numValue);

        if (OVERSEAS_REGISTRATION.equals(trackEvent)) {
            CollectGameRegistered(_Activity, value);
        } else if (!OVERSEAS_CREATEROLE.equals(trackEvent)) {
            if (OVERSEAS_TUTORIAL.equals(trackEvent)) {
                CollectTutorialCompletion(_Activity, numValue);
            } else if (OVERSEAS_VIPLEVEL.equals(trackEvent)) {
                CollectRoleVipLevel(_Activity, numValue);
            } else if (OVERSEAS_ROLELEVEL.equals(trackEvent)) {
                CollectRoleLevel(_Activity, numValue);
            } else if (OVERSEAS_LOGIN.equals(trackEvent)) {
                CollectLogin(_Activity, value);
            } else if (OVERSEAS_REVENUE.equals(trackEvent)) {
                CollectRevenue(_Activity, value);
            }
        }
    }

    /**
     * Public so it can be called directly; unlike the milestones, a login is reported on every
     * call with no stored guard.
     */
    public void CollectLogin(Activity context, String value) {
        _LOGGER.debug("CollectLogin");
        _LOGGER.debug("context", context);
        _LOGGER.debug("value", value);
        NxAppsFlyer.getInstance().onLogin(context, value);
        NxGoogleAdwords.getInstance().onLogin(context);
        NxFaceBookCollect.getInstance().onLogin(context, value);
    }

    /**
     * Each threshold fires at most once per app data: its flag in the AFCollect file is checked,
     * set and committed, then reported. 17, 20, 30 and 40 go to Facebook and Adwords, and 21 only
     * to AppsFlyer. Example: a first call with 25 fires 17 and 20 (both reporting 25) and
     * AppsFlyer at 21; a later call with 35 fires only 30.
     */
    private void CollectRoleLevel(Activity context, int roleLevel){
        _LOGGER.debug("CollectRoleLevel");
        _LOGGER.debug("context", context);
        _LOGGER.debug("roleLevel", roleLevel);

        SharedPreferences collectPrefer = context.getSharedPreferences("AFCollect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        boolean roleLevel17 = collectPrefer.getBoolean("level_reach17",false);
        if (!roleLevel17 && roleLevel>=17) {
            editor = collectPrefer.edit();
            editor.putBoolean("level_reach17", true);
            // commit writes synchronously, so the flag is stored before the report is sent.
            editor.commit();
            NxFaceBookCollect.getInstance().onRoleLevel(context, roleLevel);
            NxGoogleAdwords.getInstance().onRoleLevel(context, roleLevel);
        }


        boolean roleLevel20 = collectPrefer.getBoolean("level_reach20",false);
        if (!roleLevel20 && roleLevel>=20) {
            editor = collectPrefer.edit();
            editor.putBoolean("level_reach20", true);
            editor.commit();
            NxFaceBookCollect.getInstance().onRoleLevel(context, roleLevel);
            NxGoogleAdwords.getInstance().onRoleLevel(context, roleLevel);
        }

        boolean roleLevel30 = collectPrefer.getBoolean("level_reach30",false);
        if (!roleLevel30 && roleLevel>=30) {
            editor = collectPrefer.edit();
            editor.putBoolean("level_reach30", true);
            editor.commit();
            NxFaceBookCollect.getInstance().onRoleLevel(context, roleLevel);
            NxGoogleAdwords.getInstance().onRoleLevel(context, roleLevel);
        }

        boolean roleLevel40 = collectPrefer.getBoolean("level_reach40",false);
        if (!roleLevel40 && roleLevel>=40) {
            editor = collectPrefer.edit();
            editor.putBoolean("level_reach40", true);
            editor.commit();
            NxFaceBookCollect.getInstance().onRoleLevel(context, roleLevel);
            NxGoogleAdwords.getInstance().onRoleLevel(context, roleLevel);
        }

        boolean roleLevel21 = collectPrefer.getBoolean("level_reach21",false);
        if (!roleLevel21 && roleLevel>=21) {
            editor = collectPrefer.edit();
            editor.putBoolean("level_reach21", true);
            editor.commit();

            NxAppsFlyer.getInstance().onRoleLevel(context, roleLevel);
        }
    }

    /**
     * VIP level is forwarded on every call, with no threshold or stored flag.
     */
    private void CollectRoleVipLevel(Activity context, int vipLevel){
        _LOGGER.debug("CollectRoleVipLevel");
        _LOGGER.debug("context", context);
        _LOGGER.debug("vipLevel", vipLevel);
        NxFaceBookCollect.getInstance().onRoleVipLevel(context, vipLevel);
        NxGoogleAdwords.getInstance().onRoleVipLevel(context, vipLevel);
    }

    private void CollectGameRoleCreate(Activity context, String serverName) {
        _LOGGER.debug("CollectGameRoleCreate===========");
        _LOGGER.debug("serverName:{" + serverName + "}");
        _LOGGER.debug("===========CollectGameRoleCreate");
        NxAppsFlyer.getInstance().onCreateRole(context, serverName);
    }

    /**
     * numValue arrives here as roleLevel; completion is reported once, the first time it is 5 or
     * more. For example, 4 does nothing, while 5 sets the flag and reports to all three wrappers.
     */
    private void CollectTutorialCompletion(Activity context, int roleLevel){
        _LOGGER.debug("CollectTutorialCompletion===========");
        _LOGGER.debug("roleLevel:{" + roleLevel + "}");
        _LOGGER.debug("===========CollectTutorialCompletion");

        SharedPreferences collectPrefer = context.getSharedPreferences("AFCollect", Context.MODE_PRIVATE);
        boolean completion = collectPrefer.getBoolean("TutorialCompletion", false);
        _LOGGER.debug("completion", completion);
        if (!completion && roleLevel >= 5) {
            SharedPreferences.Editor editor = collectPrefer.edit();
            editor.putBoolean("TutorialCompletion", true);
            editor.commit();

            NxAppsFlyer.getInstance().onFinishTutorial(context);
            NxGoogleAdwords.getInstance().onFinishTutorial(context);
            NxFaceBookCollect.getInstance().onFinishTutorial(context);
        }
    }

    /**
     * Uses a separate SNAIL_MARKET preferences file. Unlike the level flags, the flag is written
     * after the three reports, so if a report throws, it stays false and the next call tries
     * again.
     */
    private void CollectGameRegistered(Activity activity, String account) {
        _LOGGER.debug("CollectGameRegistered===========");
        _LOGGER.debug("activity", activity);
        _LOGGER.debug("account", account);

        SharedPreferences snailSDKPer = activity.getSharedPreferences("SNAIL_MARKET",Context.MODE_PRIVATE);
        boolean isRegistration = snailSDKPer.getBoolean("isRegistration", false);
        _LOGGER.debug("isRegistration", isRegistration);
        if (!isRegistration) {
            NxAppsFlyer.getInstance().onRegistered(activity, account);
            NxGoogleAdwords.getInstance().onRegistered(activity);
            NxFaceBookCollect.getInstance().onRegistered(activity, account);
            SharedPreferences.Editor editor = snailSDKPer.edit();
            editor.putBoolean("isRegistration",true);
            editor.commit();
        }
    }

    /**
     * value must be "productId,price"; for example, "gem_100,0.99" gives productId "gem_100" and
     * price "0.99" as a string, and fields past the second are ignored. Null, empty or comma-less
     * input logs an error and sends nothing. Adwords is told of revenue without the amount.
     */
    public void CollectRevenue(Activity context, String value) {
        //productId,price
        String[] revenueInfoStr = value == null ? null : value.split(",");

        if (value == null || "".equals(value) || revenueInfoStr == null
                || revenueInfoStr.length < 2) {
            _LOGGER.error("CollectGameRevenue value error");

            return;
        }
        String szProductID = revenueInfoStr[0];
        String strPrice = revenueInfoStr[1];

        _LOGGER.debug("CollectGameRevenue===========");
        _LOGGER.debug("price:{" + strPrice + "}");
        _LOGGER.debug("productId:{" + szProductID + "}");
        _LOGGER.debug("===========CollectGameRevenue");

        NxAppsFlyer.getInstance().onPurchase(context, strPrice , szProductID);
        NxGoogleAdwords.getInstance().onRevenue(context);
        NxFaceBookCollect.getInstance().onPurchase(context, strPrice , szProductID);
    }
}
