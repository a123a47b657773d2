/*
 * A Handler that unpacks WeChat share requests queued by SnailAnySDKKit.callWeChatShare and passes
 * them to the share SDK wrapper on the handler's looper.
 */
package com.pelverel.libapplicationkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.snail.mobilesharesdk.MobileShareSDKWrapper;

public class SnailAnySDKHandler extends Handler {
	
	public SnailAnySDKHandler(Looper looper, Activity activity) {
		super(looper);
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		// Only what == 1 is handled; any other message falls through and is ignored.
		switch (msg.what) {
		case 1: // 社区分享微信
			String path = bundle.getString("path");
			String url = bundle.getString("url");
			String title = bundle.getString("title");
			String drawableName = bundle.getString("drawableName");
			int nShareType = bundle.getInt("nShareType");
			boolean bToFriend = bundle.getBoolean("bToFriend");
			// Types 0 and 1 share an image and type 2 shares a link; any other type does nothing.
			// In both calls, bToFriend true becomes 0 and false becomes 1.
			if ( nShareType == 0 || nShareType == 1 ) {
				MobileShareSDKWrapper.getInstance().shareImageFunction(SnailAnySDKKit.WECHAT, (new Object[] { path, !bToFriend ? 1 : 0, nShareType }));
			} else if ( nShareType == 2 ) {
				Object[] params = { url, title, drawableName, bToFriend ? 0 : 1 };
				MobileShareSDKWrapper.getInstance().shareLinkFunction(params);
			}
			
			break;
		}
	}

}
