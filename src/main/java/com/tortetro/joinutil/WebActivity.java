/*
 * Shows the page named in the intent extras through WebManager and finishes once the returned
 * dialog is dismissed.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tortetro.anysdk.define.HTMLPanelAlign;
import com.tortetro.anysdk.util.WebManager;

public class WebActivity extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to FULL_SCREEN align and a height and aspect of 0; the two 0
		// arguments are fixed.
		WebManager.showWebPage(this, intent.getStringExtra("url"), intent.getIntExtra("align", HTMLPanelAlign.FULL_SCREEN), 0, 0,
				intent.getFloatExtra("height", 0f), intent.getFloatExtra("aspect", 0f))
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						// Finishing keeps this activity from staying open with nothing shown once
						// the dialog closes.
						finish();
					}
				});
	}
}
