/*
 * Sizes a dialog page to a 9:16 shape at 80% of screen height in portrait, or a 16:9 shape at 80%
 * of screen width in landscape; any other orientation keeps wrap-content in both directions.
 */
package com.cyrorel.page.abroad;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.cyrorel.os.DialogPage;

public class AbstractDialogPage extends DialogPage
{
	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		int orientation = getContext().getResources().getConfiguration().orientation;
		int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getContext().getResources().getDisplayMetrics().heightPixels;
		
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// E.g. heightPixels 1920: height 1536, width 1536*9/16 = 864.
			width = (int)(heightPixels * 0.8 * 9 / 16);
			height = (int)(heightPixels * 0.8);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			width = (int)(widthPixels * 0.8);
			height = (int)(widthPixels * 0.8 * 9 / 16);
		}
		
		return new ViewGroup.LayoutParams(width, height);
	}
}
