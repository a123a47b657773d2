/*
 * Turns a TextView into the underlined user agreement link.
 */
package com.cyrorel.page.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrorel.os.IPageManager;
import com.cyrorel.page.abroad.WebViewPage;
import com.cyrorel.util.Res;

/** 用户协议链接：带下划线的文字，点击后在 WebViewPage 中打开本游戏配置的协议地址 */
public class TextViewProtocol {

	public static void setProtocol(final IPageManager pageManager, TextView textView) {
		textView.setText(Res.getString("protocol_text"));
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// The URL is read from config when the link is clicked. forward keeps the current page, so
		// back returns to it.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString(WebViewPage.TITLE, Res.getString("protocol_title"));
				args.putString(WebViewPage.URL, Res.getConfigString("config_protocol"));
				pageManager.forward(WebViewPage.class, args);
			}
		});
	}
}
