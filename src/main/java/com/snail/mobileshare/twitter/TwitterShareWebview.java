/*
 * Hosts the OAuth sign-in page in a WebView and routes its redirects. The page URL comes from the
 * "token" extra. A redirect to the expected callback host is handed to the system as a VIEW
 * intent. Ordinary network URLs load in place. Any other URL shows an error toast and opens the
 * fixed callback URL instead.
 */
package com.snail.mobileshare.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class TwitterShareWebview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_view);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(0);

		String authUrl = getIntent().getStringExtra("token");
		if (authUrl != null && authUrl.length() > 0) {
			webview.loadUrl(authUrl);
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("TAG", "Intent");

				Uri callbackUri = Uri.parse(url);
				// Only the host is compared, so any scheme or path on that host counts as the
				// OAuth callback.
				if ("com.hintdesk.Twitter_oAuth".equals(callbackUri.getHost())) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(intent);
				} else if (URLUtil.isNetworkUrl(url)) {
					// Returning false lets the WebView load http/https pages itself. Both other
					// branches return true, so the WebView does not navigate to those URLs.
					return false;
				} else {
					Toast.makeText(
							TwitterShareWebview.this,
							getResources().getString(
									R.string.twitter_oauth_err),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(ConstantValues.TWITTER_CALLBACK_URL));
					startActivity(intent);

				}
				return true;
			}
		});

	}
}
