/*
 * Looks up resource ids by name and converts dp to pixels.
 */
package com.tortetro.anysdk.util;

import android.content.Context;

public class Tools {
	public static int getResId(Context context, String type, String name) {
		// getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
