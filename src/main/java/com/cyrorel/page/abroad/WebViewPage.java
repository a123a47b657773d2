/*
 * Shows a web page with a title, both read from the page arguments under the TITLE and URL keys.
 * The page fills the screen width and the height below the activity's content top. Back steps
 * through web history before it leaves the page.
 */
package com.cyrorel.page.abroad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.Res;
import com.cyrorel.util.WebViewOption;

public class WebViewPage extends DialogPage implements View.OnClickListener {
	public static final String TITLE = "title";
	public static final String URL = "url";
	
	private TextView textTitle;
	private View buttonBack;
	private View buttonClose;
	private WebView webView;
	
	private String titleString;
	private String urlString;
	
	@Override
	public int createLayoutId() {
		return Res.getLayoutId("webview_activity");
	}
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		int windowWidth=getContext().getResources().getDisplayMetrics().widthPixels;
		int windowHeight=getContext().getResources().getDisplayMetrics().heightPixels;
		int top = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop();
		// Example: a 1080x1920 display whose content view starts at 72 pixels gives 1080 by 1848.
		return new ViewGroup.LayoutParams(windowWidth, windowHeight-top);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		titleString = getPageArgs().getString(TITLE);
		urlString = getPageArgs().getString(URL);
		
		textTitle = (TextView) findViewById(Res.getViewId("title_text"));
		textTitle.setText(titleString);
		
		buttonBack = findViewById(Res.getViewId("title_button_back"));
		buttonBack.setOnClickListener(this);

		buttonClose = findViewById(Res.getViewId("title_button_close"));
		buttonClose.setVisibility(View.VISIBLE);
		buttonClose.setOnClickListener(this);
		
		webView = (WebView) findViewById(Res.getViewId("webview"));
		// The WebViewOption is created only for its effect on webView and is not kept; it is built
		// before loadUrl runs.
		new WebViewOption(webView);
        webView.loadUrl(urlString);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			// Back walks the web history first and leaves the page only when no earlier web page
			// remains; close always pops the page at once.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getPageManager().backward();
			}
		} else if (v.equals(buttonClose)) {
			getPageManager().backward();
		}
	}
	
}
