package com.cyrorel.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebView 的通用设置：启用 JavaScript 与 DOM 存储，链接在本 WebView 内打开 */
public class WebViewOption {

	public WebViewOption(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}
}
