/*
 * Routes overseas-only SDK requests onto the UI thread of the inherited _mainActivity. These cover
 * the web view, URL opening, Facebook invite and share, ad tracking events, pay platform selection
 * and order creation, and Google achievements. Each request is forwarded to the SnailAnySDKUser
 * singleton with that activity added as the first argument. Every method reads _mainActivity when
 * it is called, so that field has to hold an activity before any of them runs. runOnUiThread runs
 * the runnable at once when already on the UI thread and otherwise queues it, so these methods can
 * return before the SDK call happens.
 */
package com.pelverel.libapplicationkitoversea;

import com.tortetro.joinutil.SnailAnySDKUser;
import com.pelverel.libapplicationkit.SnailAnySDKKit;

public class SnailAnySDKKitOversea extends SnailAnySDKKit
{
    /**
     * The private constructor keeps the class from being instantiated outside itself; all of its
     * behaviour lives in static methods.
     */
    private SnailAnySDKKitOversea(){}

    /**
     * Parameters are final because the anonymous Runnable captures them; the alignment and the two
     * ratios are passed through unchanged, with no range checks here.
     */
    public static void callShowWebView(final String url, final int align, final float height_rate, final float aspect)
    {
        _mainActivity
        .runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
               // The singleton is looked up inside run(), on the UI thread, rather than when
               // callShowWebView itself is invoked.
               SnailAnySDKUser.getInstance().callShowWebView(_mainActivity, url, align, height_rate, aspect);

            }
        });
    }

    public static void callOpenURL(final String url)
    {
        _mainActivity
        .runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                SnailAnySDKUser.getInstance().callOpenURL(_mainActivity, url);

            }
        });
    }

    /**
     * Both URLs are forwarded exactly as given; nothing in this layer checks them for null or
     * empty values.
     */
    public static void callFacebookInviteFunction(final String strFBLinkURL, final String strFBPreviewImageURL)
    {
        _mainActivity
        .runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SnailAnySDKUser.getInstance().callFacebookInviteFunction(_mainActivity, strFBLinkURL, strFBPreviewImageURL);

            }
        });
    }

    public static void callFacebookShareFunction(final String strTitle, final String strContent, final String strImageURL, final String strLinkURL)
    {
        _mainActivity
        .runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SnailAnySDKUser.getInstance().callFacebookShareFunction(_mainActivity, strTitle, strContent, strImageURL, strLinkURL);

            }
        });
    }

    public static void callActionLaunchInitFunction()
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                }
            });
    }

    public static void callActionEnterBackgroundFunction()
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                }
            });

    }

    public static void callActionEnterForegroundFunction()
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                }
            });
    }

    public static void callActionAdsEventFunction(final String trackEvent, final String value, final int numValue)
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    SnailAnySDKUser.getInstance().callActionAdsEventFunction(_mainActivity, trackEvent, value, numValue);
                }
            });
    }

    public static void callPopPayplatformSelectView()
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    SnailAnySDKUser.getInstance().callPopPayplatformSelectView(_mainActivity);
                }
            });
    }

    public static void callReportGoogleAchievementFunction(final String strAchivementId)
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    SnailAnySDKUser.getInstance().callReportGoogleAchievementFunction(_mainActivity, strAchivementId);
                }
            });
    }

    public static void callShowGoogleAchievementsFunction()
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    SnailAnySDKUser.getInstance().callShowGoogleAchievementsFunction(_mainActivity);
                }
            });
    }

    /**
     * The price travels as a String beside its currency, so no numeric parsing or rounding happens
     * in this layer; serverID is the first value handed to the SDK after the activity.
     */
    public static void callCreateOrderNoWithPayPlatform(final String serverID,  final String strProductId, final String strProductPrice, final String strProductName, final String strProductCurrency)
    {
        _mainActivity
            .runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    SnailAnySDKUser.getInstance().callCreateOrderNoWithPayPlatform(_mainActivity, serverID, strProductId, strProductPrice, strProductName, strProductCurrency);
                }
            });

    }

}
