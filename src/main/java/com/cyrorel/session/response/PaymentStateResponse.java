/*
 * Turns the payment state reply into an array of index keys and a map from those keys to Platform
 * values. The array carries the display order and the map the content for each key.
 */
package com.cyrorel.session.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 地区可用的支付平台：indexs 为显示顺序，platforms 按 index 给出平台 ID 与名称；
 * 例 {"code":1,"indexs":["0"],"platforms":{"0":{"platformId":200,"name":"MOL Wallet"}}}
 */
public class PaymentStateResponse extends BaseJsonResponse {

	public PaymentStateResponse(String json) {
		super(json);
	}

	public String[] getIndexs() {
		JSONArray array = getJson().optJSONArray("indexs");
		// A missing indexs gives an empty array rather than null; its length is then 0, so the
		// loop never touches the null array.
		String[] indexs = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < indexs.length; i++) {
			// optString turns non-string entries into text, e.g. the number 0 into "0", so they
			// still match the map's keys.
			indexs[i] = array.optString(i);
		}
		return indexs;
	}

	/** 没有 platforms 时为 null（页面恢复时重新请求） */
	public Map<String, Platform> getPlatforms() {
		JSONObject object = getJson().optJSONObject("platforms");
		if (object == null) {
			return null;
		}
		// A HashMap keeps no order, so the display order has to come from getIndexs.
		Map<String, Platform> platforms = new HashMap<String, Platform>();
		Iterator<String> indexs = object.keys();
		while (indexs.hasNext()) {
			String index = indexs.next();
			JSONObject platform = object.optJSONObject(index);
			// Entries that are not objects are skipped; a missing platformId becomes 0 and a
			// missing name becomes "".
			if (platform != null) {
				platforms.put(index, new Platform(platform.optInt("platformId"), platform.optString("name")));
			}
		}
		return platforms;
	}

	/**
	 * Immutable pair whose constructor is package-private, so only code in this package can create
	 * one.
	 */
	public static class Platform {

		private final int platformId;
		private final String name;

		Platform(int platformId, String name) {
			this.platformId = platformId;
			this.name = name;
		}

		public int getPlatformId() {
			return platformId;
		}

		public String getName() {
			return name;
		}
	}
}
