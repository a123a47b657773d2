/*
 * Reports ad-attribution lifecycle and custom events by joining device and app details from
 * CommonUtil into a pipe-separated record, then sending it as the form body "data=<record>"
 * through HttpUtil.postForAdsCollection. onStart, onStop and event each build their own record and
 * pass it, with a default endpoint, to sendAdsLog. sendAdsLog lets CommonUtil.getHostUrl choose
 * the final address using the HOST_META_DATA key. Results are reported only through LogUtil and
 * LogPoster, so callers get no return value or callback.
 */
package com.snail.mobilesdk.collect.ads;

import android.os.Build;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.network.HttpUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.LogPoster;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdsLog {

	public static final String TAG = "AdsLog";
	
	/**
	 * Default endpoints passed to CommonUtil.getHostUrl: onStart posts to RESUME, onStop to PAUSE
	 * and event to EVENT.
	 */
	private final static String EVENT = "http://dd.adstat.example/_event.gif";
	private final static String PAUSE = "http://dd.adstat.example/_pause.gif";
	private final static String RESUME = "http://dd.adstat.example/_resume.gif";
	public final static String HOST_META_DATA = "com.snail.mobilesdk.ADS_HOST";

	/**
	 * The record order is media id, MAC, device id, app version, device name, "Android " plus the
	 * OS release, width*height, account and game id. Only the account is URL-encoded, and a null
	 * account becomes empty. For example, account "a b" with game id 7 ends the record with
	 * "a+b|7".
	 */
	public static void onStart(String mediaId, String account, int gameId) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(mediaId).append("|");
			sb.append(CommonUtil.getMacAddress()).append("|");
			sb.append(CommonUtil.getDeviceID()).append("|");
			sb.append(CommonUtil.getAppVersion()).append("|");
			sb.append(CommonUtil.getDeviceName()).append("|");
			sb.append("Android ").append(Build.VERSION.RELEASE).append("|");
			sb.append(CommonUtil.getScreenWidth()).append("*").
				append(CommonUtil.getScreenHeight()).append("|");
			sb.append(URLEncoder.encode(account == null ? "" : account, "UTF-8")).append("|");
			sb.append(gameId);
			
			String param = "data=" + sb.toString();
			sendAdsLog(RESUME, param);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Builds the same record as onStart, field for field; only the endpoint differs.
	 */
	public static void onStop(String mediaId, String account, int gameId) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(mediaId).append("|");
			sb.append(CommonUtil.getMacAddress()).append("|");
			sb.append(CommonUtil.getDeviceID()).append("|");
			sb.append(CommonUtil.getAppVersion()).append("|");
			sb.append(CommonUtil.getDeviceName()).append("|");
			sb.append("Android ").append(Build.VERSION.RELEASE).append("|");
			sb.append(CommonUtil.getScreenWidth()).append("*").
				append(CommonUtil.getScreenHeight()).append("|");
			sb.append(URLEncoder.encode(account == null ? "" : account, "UTF-8")).append("|");
			sb.append(gameId);
			
			String param = "data=" + sb.toString();
			sendAdsLog(PAUSE, param);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * 事件上报
	 * @param eventId 事件ID
	 * @param gameId 游戏ID
	 */
	public static void event(String eventId, String mediaId, String account, int gameId) {
		// Unlike onStart, the account and game id come right after the app version, the OS release
		// has no "Android " prefix, and the record ends with the constant 2.
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(eventId).append("|");
			sb.append(mediaId).append("|");
			sb.append(CommonUtil.getMacAddress()).append("|");
			sb.append(CommonUtil.getDeviceID()).append("|");
			sb.append(CommonUtil.getAppVersion()).append("|");
			sb.append(URLEncoder.encode(account == null ? "" : account, "UTF-8")).append("|");
			sb.append(gameId).append("|");
			sb.append(CommonUtil.getDeviceName()).append("|");
			sb.append(Build.VERSION.RELEASE).append("|");
			sb.append(CommonUtil.getScreenWidth()).append("*").
				append(CommonUtil.getScreenHeight()).append("|");
			sb.append("2");
			
			String param = "data=" + sb.toString();
			sendAdsLog(EVENT, param);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * The outcome is seen only in the success and failure callbacks, which log the resolved url so
	 * that a host override from the meta-data shows up in the logs.
	 */
	private static void sendAdsLog(String fixedUrl, String param){
		final String url = CommonUtil.getHostUrl(HOST_META_DATA, fixedUrl);
		LogUtil.d(TAG, "pause param is " + param);
		LogPoster.getInstance().postLog("正在发送数据："+param);
		HttpUtil.postForAdsCollection(url, param, new HttpUtil.HttpCallbackListener(){
			@Override
			public void onSuccess(String result) {
				LogUtil.d(TAG, "send log to " + url + " success");
				LogPoster.getInstance().postLog("发送数据成功！ 地址："+url);
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				LogUtil.d(TAG, "send log to " + url + " failed." );
				LogUtil.e(TAG, tr.getMessage(), tr);
				LogPoster.getInstance().postLog("发送数据失败！ 地址："+url);
			}
		});
	}
}
