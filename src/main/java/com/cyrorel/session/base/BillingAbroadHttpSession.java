/*
 * Base for every request session shown here: a subclass sets the address, adds its parameters
 * through addBillingPair, then calls buildParamPair last so that gameId follows them.
 * addDevicePair bundles the values sent at registration.
 */
package com.cyrorel.session.base;

import android.text.TextUtils;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.GoogleAdId;

import java.util.UUID;

/** 计费服务器的请求：业务参数按顺序加入，最后补上公共参数 */
public class BillingAbroadHttpSession extends HttpSession {

	/** 值为 null 的参数不发送 */
	protected void addBillingPair(String name, String value) {
		addParam(name, value);
	}

	/** 注册时的设备参数：广告 ID、设备 UUID（首次使用时生成并保存）、地区 */
	protected void addDevicePair() {
		// The UUID is generated only when none is stored yet, so later registrations through the
		// same BillingConfiguration reuse the saved value.
		BillingConfiguration configuration = new BillingConfiguration(MyEngine.getEngine().getContext());
		if (TextUtils.isEmpty(configuration.getUUID())) {
			configuration.setUUID(UUID.randomUUID().toString());
		}
		addBillingPair("adId", GoogleAdId.getAdId());
		addBillingPair("uuid", configuration.getUUID());
		addBillingPair("regionId", BillingFunction.getRegionId());
	}

	/**
	 * Must be the last parameter call, because it appends the shared gameId after the others.
	 */
	protected void buildParamPair() {
		addParam("gameId", DataCache.getInstance().gameId);
	}
}
