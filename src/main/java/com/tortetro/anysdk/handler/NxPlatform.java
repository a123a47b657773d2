/*
 * Bridges game calls to a billing service set up for Kakao in Korean, and to the Kakao friend
 * helpers. platformInit must run first. It stores the game listener, reads the game ID, channel ID
 * and debug flag from manifest metadata, configures BillingService and hands the activity to
 * KakaoUtil. Later calls (login, logout, account switch, order, payment, unlink) all pass the one
 * shared _billingCallback, so their results arrive through that object. State lives in static
 * fields, and the singleton instance only groups the methods.
 */
package com.tortetro.anysdk.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.cyrorel.BillingCallback;
import com.cyrorel.BillingLanguage;
import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingService;
import com.cyrorel.BillingVersion;
import com.tortetro.anysdk.third.KakaoUtil;
import com.tortetro.anysdk.third.PlatformSDKCallback;
import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.joinutil.WebActivity;

import snail.anysdk.utils.Utils;
import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class NxPlatform{

	public static String _channelID;
	public static String _gameID;
	public static String _productID = "";

	public static SnailAnySDKListener _gamecallback;
	public static Logger _logger = LoggerFactory.getLogger(NxPlatform.class);


	/**
	 * Single callback object passed to every BillingService call here and to PlatformSDKCallback
	 * in platformInit, so all billing results meet in it.
	 */
	public static BillingCallback _billingCallback = new BillingCallback();

	private static NxPlatform instance = new NxPlatform();

	public static NxPlatform getInstance() {
		return instance;
	}

	/**
	 * Set only by platformParameter and empty until then.
	 */
	public static String menoFunopen = "";

	private boolean isDebug = false;

	public void platformInit(final Activity context,
			final SnailAnySDKListener snailAnySDKListener) {
		_gamecallback = snailAnySDKListener;

		try {

			_gameID = Utils.getMeta("SNAIL_GAME_ID", context);
			_channelID = Utils.getMeta("SNAIL_CHANNEL_ID", context);

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getBoolean yields false when the key is absent, so sandbox mode then stays
			// off.
			isDebug = applicationInfo.metaData
					.getBoolean("SNAIL_DEBUG_MODE");
		} catch (PackageManager.NameNotFoundException e) {
			_logger.error(e.getStackTrace().toString());
		}

		// Sandbox is only switched on here, never off; setDebugMode can change it later.
		if (isDebug) {
			BillingService.setSandBox(true);
		}
		BillingService.setVersion(BillingVersion.KAKAO);
		BillingService.setLanguage(BillingLanguage.KOREAN);
		BillingService.setLoginCallbackType(BillingLoginCallbackType.NORMAL);

		// Without a game ID the service's game ID is left unset and only an error is logged; init
		// carries on.
		if ((_gameID == null) || ("".equals(_gameID)))
			_logger.error("_gameId", null);
		else {
			BillingService.setGameId(_gameID);
		}

		_logger.debug("_gameID", _gameID);
		_logger.debug("_channelID", _channelID);
		_logger.debug("SNAIL_DEBUG_MODE", Boolean.valueOf(isDebug));

		// Constructed after the service is configured; the new object is not kept in any field.
		new PlatformSDKCallback(context, _billingCallback,
				snailAnySDKListener);
		KakaoUtil.getInstance().initKakao(context);
	}

	public void setDebugMode(boolean isDebug) {

		_logger.debug("isDebug", Boolean.valueOf(isDebug));
		BillingService.setSandBox(isDebug);
	}

	public void platformLogin(Activity activity) {
		Bundle parameter = new Bundle();
		parameter.putString("channelId", _channelID);

		// Clears any pending Kakao friend or invite action so KakaoUtil's session-opened handler
		// does not replay it after this login.
		KakaoUtil.getInstance().resetActionState();

		BillingService.login(activity, parameter, _billingCallback);
	}

	public void platformLogout(Activity activity) {
		_logger.debug("platformLogout");

		BillingService.logout(activity, _billingCallback);
	}

	public void platformEnterUserCenter(final Activity activity) {
		BillingService.userCenterButton(activity, null, _billingCallback);
	}

	public void platformSubmitLoginInfo(final Activity activity, int roleLevel,
			String roleName, String roleID, int vipLevel, String serverID,
			String serverName, String accountID, String extra) {
		_logger.debug("serverID", serverID);
		_logger.debug("accountID", accountID);

		// Only serverID and accountID reach the billing service; role fields and extra are
		// ignored. The float view is shown after both IDs are set.
		BillingService.setServerId(serverID);
		BillingService.setAccountId(activity, accountID);

		BillingService.userCenterFloatViewShow(activity, null,
				_billingCallback);
	}

	public void platformCreateOrderNo(Activity activity, String serverID,
			String snailAccountID, final String extra) {
		// extra is comma-separated: fields 1..3 are product id, price and name

		if (extra.contains(",")) {
			String extras[] = extra.split(",");
			final String productID = extras[1];
			String productPrice = extras[2];
			String productName = extras[3];
			_productID = productID;

			_logger.debug("productID", productID);
			_logger.debug("productPrice", productPrice);
			_logger.debug("productName", productName);
			_logger.debug("productCurrency", "");
			_logger.debug("extra", extra);

			BillingService.createOrderAbroad(activity, String.valueOf(100),
					productID, productPrice, productName, null, null, null,
					_billingCallback);
		}

	}

	public void platformCallPay(Activity activity, String orderID,
			String productID, int amount, float productPrice,
			String productName, String productDesc, String roleID,
			String roleName, String serverName, String accountID,
			String extra, String extra2, String serverID) {

		_logger.debug("Activity", activity);
		_logger.debug("serial", orderID);

		// Only the order ID is forwarded; the other product and role arguments are logged or
		// ignored.
		BillingService.paymentAbroad(activity, orderID, _billingCallback);
	}

	public void platformSwitchAccount(Activity activity) {
		_logger.debug("platformSwitchAccount");

		BillingService.userCenterFloatViewDismiss(activity);

		Bundle parameter = new Bundle();
		parameter.putString("channelId", _channelID);

		AppEventsLogger.newLogger(activity);

		BillingService.loginChange(activity, parameter, _billingCallback);
	}

	public void platformOpenPayTypeSwitch(final Activity context) {

	}

	public void platformParameter(Bundle bundle) {
		// Bundle.get returns null for a missing key, leaving menoFunopen null; a non-String value
		// throws ClassCastException.
		menoFunopen = (String) bundle.get("menoFunopen");
	}

	public void platformShowWebView(Activity activity, String url,
			int screenPosition, float areaHeightPercent, float areaWidthPercent) {

		// The width percent travels under the key aspect, next to align and height.
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("align", screenPosition);
		intent.putExtra("height", areaHeightPercent);
		intent.putExtra("aspect", areaWidthPercent);
		activity.startActivity(intent);
	}

	public void callExitGame(Activity activity) {
		// Only finishes the activity; no billing logout happens.
		activity.finish();
	}

	public void platformKakaoLogoffAccount(Activity activity) {
		_logger.debug("platformKakaoLogoffAccount");

		// Unlinks through BillingService rather than KakaoUtil.unLink; the result arrives on
		// _billingCallback.
		BillingService.unlink(activity, _billingCallback);
	}
}
