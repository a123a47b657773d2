/*
 * Reports fixed AdWords conversions for game milestones: first launch, registration, tutorial,
 * revenue, selected role levels, VIP levels 1 to 10, and login. Every method calls
 * reportWithConversionId with the application context, the same conversion id, a per-milestone
 * label and a value of "0.00", so no amount is reported, even by onRevenue. The methods hold no
 * state and can be called in any order. The nested holder class creates the singleton lazily.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class NxGoogleAdwords{

    private static class NxGoogleAdwordsSelf {
        private static final NxGoogleAdwords INSTANCE = new NxGoogleAdwords();
    }

    public static NxGoogleAdwords getInstance() {
        return NxGoogleAdwordsSelf.INSTANCE;
    }

    /**
     * The trailing true flag marks the conversion as repeatable, so each call can be counted
     * again. onLogin is the only method that passes false.
     */
    public void onFirstLaunch(Activity activity) {
        AdWordsConversionReporter.reportWithConversionId(activity
                        .getApplicationContext(), "YOUR_CONVERSION_ID", "vOaYCIKMpmoQ_vOkvgM",
                "0.00", true);
    }

    public void onRegistered(Activity activity) {
        AdWordsConversionReporter.reportWithConversionId(activity
                        .getApplicationContext(), "YOUR_CONVERSION_ID", "2ulECKaMpmoQ_vOkvgM",
                "0.00", true);
    }

    public void onFinishTutorial(Activity activity) {
        AdWordsConversionReporter.reportWithConversionId(activity
                        .getApplicationContext(), "YOUR_CONVERSION_ID", "CK4iCNfdoWoQ_vOkvgM",
                "0.00", true);
    }

    /**
     * The value stays "0.00" here as well. The method takes no amount, so the revenue conversion
     * records only that a payment happened.
     */
    public void onRevenue(Activity activity) {
        AdWordsConversionReporter.reportWithConversionId(activity
                        .getApplicationContext(), "YOUR_CONVERSION_ID", "I3vOCJeMpmoQ_vOkvgM",
                "0.00", true);
    }

    /**
     * Each listed level maps to its own conversion label, so adding a milestone means adding a
     * case with a new label. Any level other than 17, 20, 30 or 40 falls to default and reports
     * nothing; level 18, for example, is ignored.
     */
    public void onRoleLevel(Activity activity, int level) {
        switch(level){
            case 17:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "GfVlCKeajWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 20:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "NLvzCI6ZjWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 30:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "sj2NCJ6ajWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 40:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "X3w4CO6JpmoQ_vOkvgM",
                        "0.00", true);
                break;
            default:
                break;
        }
    }

    /**
     * VIP levels 1 through 10 each report their own label. Zero, negative values and anything
     * above 10 reach default and report nothing.
     */
    public void onRoleVipLevel(Activity activity, int level) {
        switch (level){
            case 1:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "y_ITCPybjWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 2:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "Xup8CKqKpmoQ_vOkvgM",
                        "0.00", true);
                break;
            case 3:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "xoMuCLaKpmoQ_vOkvgM",
                        "0.00", true);
                break;
            case 4:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "0JYaCNjboWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 5:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "cCHiCNSKpmoQ_vOkvgM",
                        "0.00", true);
                break;
            case 6:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "xaVhCI_doWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 7:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "_cMbCOfboWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 8:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "bwLvCNuIpmoQ_vOkvgM",
                        "0.00", true);
                break;
            case 9:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "U2nQCIbdoWoQ_vOkvgM",
                        "0.00", true);
                break;
            case 10:
                AdWordsConversionReporter.reportWithConversionId(activity
                                .getApplicationContext(), "YOUR_CONVERSION_ID", "pVGNCN2KpmoQ_vOkvgM",
                        "0.00", true);
                break;
            default:
                break;
        }
    }

    /**
     * Passing false makes this conversion non-repeatable, unlike every other method here, which
     * passes true.
     */
    public void onLogin(Activity activity) {
        // 用户登录跟踪代码
        AdWordsConversionReporter.reportWithConversionId(activity
                        .getApplicationContext(), "YOUR_CONVERSION_ID", "_4siCI2v4GEQ_vOkvgM",
                "0.00", false);
    }

}
