/*
 * Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (Google's AdWords conversion tracking SDK, never
 * on Maven Central). In place of reporting to AdWords it logs and records each conversion as "id label value repeatable".
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdWordsConversionReporter {

    private static final List<String> reports = new CopyOnWriteArrayList<String>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        String report = conversionId + " " + label + " " + value + " " + isRepeatable;
        Log.d("AdWordsConversion", report);
        reports.add(report);
    }

    /** The conversions recorded so far, in order (read by tests). */
    public static List<String> getReports() {
        return reports;
    }
}
