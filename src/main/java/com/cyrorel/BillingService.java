/*
 * Exposes the SDK's login, account, user-center and payment operations as static calls that the
 * host app makes in sequence. The setters only write fields of the DataCache singleton. Most
 * operations then run initContext, which validates gameId and rebuilds hosts from the cached
 * sandbox flag and billing version, so the setters must be called first. A successful operation
 * stores its arguments as ImportParams in DataCache, then opens a BillingActivity page or
 * delegates to a fresh BillingLogic. Because each call replaces the cached params, a later call
 * discards the callback of an earlier one. paymentAbroad instead edits the existing params, so it
 * relies on a prior call such as createOrderAbroad.
 */
package com.cyrorel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.login.LoginStartPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.payment.PaymentStateSelectPage;
import com.cyrorel.page.payment.PaymentWebViewPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.utils.ResUtil;

import java.util.Locale;

public class BillingService {
	/**
	 * CYROREL is a compile-time constant, so using it before its declaration still yields the
	 * prefix rather than null; the resulting tag is the prefix followed by "BillingService".
	 */
	private static final String TAG = BillingService.CYROREL + BillingService.class.getSimpleName();
	
	public static final String CYROREL = "@CyroRel.";
	public static final String VERSION = "version: 2016.11.21";
	
	/** init */
	private static boolean initContext(Context context) {
		// Returns true only when context is non-null and gameId is non-empty and all digits, e.g.
		// "38" passes while "38a" shows "gameId param is error". On success it rebuilds host
		// params and initialises AccountManager, so every guarded public call picks up the latest
		// sandbox, version and gameId settings.
		boolean result = false;
		if (context == null) {
			Log.d(TAG, "initContext--context is null");
		} else {
			// The engine context and activity class are registered before gameId is checked, so
			// even a call that fails validation replaces the engine's context.
			MyEngine.getEngine().setContext(context);
			MyEngine.getEngine().setSDKActivityClass(BillingActivity.class);
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId is not set");
			} else {
				if (!TextUtils.isDigitsOnly(DataCache.getInstance().gameId)) {
					MyAlertDialog.show(context, "gameId param is error");
				} else {
					// Hosts are chosen here rather than in the setters, so changing sandbox or
					// version takes effect only at the next guarded call.
					initHostParams();
					AccountManager.initAccountManager(context);
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds a new HostParams on every call. In sandbox mode each of the three hosts comes from a
	 * string resource, with a hard-coded fallback. In production mode the main host depends on
	 * billingVersion and gameId, and the web and log hosts are fixed.
	 */
	private static void initHostParams() {
		HostParams hostParams = new HostParams();
		if (DataCache.getInstance().isSandbox) {
			// sandbox version
			try {
				// When the resource lookup throws, the catch picks a fallback by billing version;
				// the three butterfly versions share one host pair and all other versions use the
				// other.
				hostParams.hostAbroad = ResUtil.getString("cyrorel_sandbox_host_abroad");
			} catch (Exception e) {
				switch (DataCache.getInstance().billingVersion) {
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					hostParams.hostAbroad = "http://203.0.113.10:8081";
					break;
				default:
					hostParams.hostAbroad = "http://10.202.20.10:82"; // dev
					break;
				}
			}
			try {
				hostParams.hostAbroadWeb = ResUtil.getString("cyrorel_sandbox_host_abroad_web");
			} catch (Exception e) {
				switch (DataCache.getInstance().billingVersion) {
				case BUTTERFLY_GOOGLE:
				case BUTTERFLY_GOOGLE_JAPAN:
				case BUTTERFLY_MORE_PAYMENT:
					hostParams.hostAbroadWeb = "http://203.0.113.10:8084";
					break;
				default:
					hostParams.hostAbroadWeb = "http://10.202.20.10:8083"; // dev
					break;
				}
			}
			try {
				hostParams.hostAbroadLog = ResUtil.getString("cyrorel_sandbox_host_abroad_log");
			} catch (Exception e) {
				// Unlike the other two hosts, the log host fallback is the same for every billing
				// version.
				hostParams.hostAbroadLog = "http://172.16.11.231"; // dev            
			}
		} else {
			// formal version
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
				// butterfly
				if (DataCache.getInstance().gameId.equals("38")) {
					hostParams.hostAbroad = "http://east2.payhub.example"; // pro
				} else {
					hostParams.hostAbroad = "http://east.payhub.example"; // pro
				}
				break;
			case KAKAO:
			case GOOGLE_KOREA:
			case NAVER:
			case ONE_STORE:
				// The Korean store versions share one rule: gameId "59" takes the first host and
				// every other game id takes the second.
				if (DataCache.getInstance().gameId.equals("59")){ 
					hostParams.hostAbroad = "http://main.payhub.example"; // pro
				} else {
					hostParams.hostAbroad = "http://region-b.payhub.example"; // pro
				}
				break;
			default:
				hostParams.hostAbroad = "http://main.payhub.example"; // pro
				break;
			}
			// Web and log hosts do not vary by version or game in production.
			hostParams.hostAbroadWeb = "https://portal.payhub.example"; // pro
			hostParams.hostAbroadLog = "http://logs.payhub.example"; // pro
		}
		// The whole object is swapped at once, so readers of DataCache see either the previous
		// host set or the new one, never a mix.
		DataCache.getInstance().hostParams = hostParams;
	}
	
	/**
	 * 设置沙盒版本
	 * 
	 * @param isUse 如果使用沙盒版本，请传true
	 */
	public static void setSandBox(boolean isUse) {
		Log.d(TAG, "BillingService.setSandBox(" + isUse + ");");
		// Only stored; it is read when initContext next rebuilds host params.
		DataCache.getInstance().isSandbox = isUse;
	}
	
	public static void setTestOnlinePayment(boolean isTest) {
		Log.d(TAG, "BillingService.setTestOnlinePayment(" + isTest + ");");
		// Only stored here; this class does not read it again.
		DataCache.getInstance().isTestOnlinePayment = isTest;
	}
	
	/** 版本设置（详见BillingVersion） */
	public static void setVersion(BillingVersion version) {
		Log.d(TAG, "BillingService.setVersion(" + version + ");");
		DataCache.getInstance().billingVersion = version;
	}
	
	/** 语言设置，该接口已经废弃 */
	@Deprecated
	public static void setLocale(Locale locale) {
		Log.d(TAG, "BillingService.setLocale(" + locale + ");");
		// Writes the same field as setLanguage, so whichever of the two is called last decides the
		// locale.
		DataCache.getInstance().locale = locale;
	}
	
	/** 语言设置 */
	public static void setLanguage(BillingLanguage language) {
		Log.d(TAG, "BillingService.setLanguage(" + language + ");");
		// Maps each supported language to a Locale; any constant not listed falls back to the
		// device default locale at the moment of the call.
		switch (language) {
		case CHINESE_SIMPLIFIED:
			DataCache.getInstance().locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case CHINESE_TRADITIONAL:
			DataCache.getInstance().locale = Locale.TRADITIONAL_CHINESE;
			break;
		case ENGLISH:
			DataCache.getInstance().locale = Locale.ENGLISH;
			break;
		case JAPANESE:
			DataCache.getInstance().locale = Locale.JAPAN;
			break;
		case KOREAN:
			DataCache.getInstance().locale = Locale.KOREA;
			break;
		case FRENCH:
			DataCache.getInstance().locale = Locale.FRANCE;
			break;
		case GERMAN:
			DataCache.getInstance().locale = Locale.GERMANY;
			break;
		case INDONESIAN:
			// Java uses the legacy code "in" for Indonesian, so this matches how Locale itself
			// represents that language.
			DataCache.getInstance().locale = new Locale("in", "ID");
			break;
		case ARABIC:
			DataCache.getInstance().locale = new Locale("ar", "AR");
			break;
		case TURKIC:
			DataCache.getInstance().locale = new Locale("tr", "TR");
			break;
		case RUSSIAN:
			DataCache.getInstance().locale = new Locale("ru", "RU");
			break;
		case THAI:
			DataCache.getInstance().locale = new Locale("th", "TH");
			break;
		case SPANISH:
			DataCache.getInstance().locale = new Locale("es", "ES");
			break;
		case PORTUGUESE:
			DataCache.getInstance().locale = new Locale("pt", "PT");
			break;
		default:
			DataCache.getInstance().locale = Locale.getDefault();
			break;
		}
	}
	
	/** 登录监听方式 */
	public static void setLoginCallbackType(BillingLoginCallbackType type) {
		Log.d(TAG, "BillingService.setLoginCallbackType(" + type + ");");
		// Stored only; the login pages decide how to report results from this value.
		DataCache.getInstance().billingLoginCallbackType = type;
	}
	
	/** 游戏ID设置 */
	public static void setGameId(String gameId) {
		Log.d(TAG, "BillingService.setGameId(" + gameId + ");");
		// Not validated here; a non-numeric id such as "abc" is accepted but makes every later
		// guarded call show an error and stop.
		DataCache.getInstance().gameId = gameId;
	}
	
	public static void setServerId(String serverId) {
		Log.d(TAG, "BillingService.setServerId(" + serverId + ");");
		// Only userCenterButton and userCenterFloatViewShow require this value; they refuse to
		// open when it is empty.
		DataCache.getInstance().serverId = serverId;
	}
	
	/** 启动：支持Google登录的版本先进入登录页面，否则直接回调 */
	public static void start(Context context, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mBillingCallback = (",BillingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.start(" + mContext + mBillingCallback + ");");
		
		// Nothing is stored and no callback fires when validation fails; the user only sees the
		// alert dialog.
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else {
				if (billingCallback == null) {
					// A default callback is substituted so that later code can call onCallback
					// without checking for null.
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.billingCallback = billingCallback;
				// Replaces any params from an earlier call, dropping that call's callback and
				// extra.
				DataCache.getInstance().importParams = importParams;
				
				String action = "action.start";
				// Versions with Google login open the login start page; all others report back at
				// once with code 1, action "action.start" and no data.
				if (BillingFunction.hasLoginGoogle()) {
					// login firstly
					BillingActivity.startPage(LoginStartPage.class);
				} else {
					DataCache.getInstance().importParams.billingCallback.onCallback(1, action, null);
				}
			}
		}
	}
	
	/** 登录 */
	public static void login(Context context, Bundle extra, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);
		String mBillingCallback = (",BillingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.login(" + mContext + mExtra + mBillingCallback + ");");
		
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				DataCache.getInstance().importParams = importParams;
			
				Bundle bundle = new Bundle();
				// The state tells LoginAdapterPage to run a plain login rather than an account
				// change.
				bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN);
				if (BillingFunction.hasLoginKaKao()) {
					// The Kakao branch opens LoginStartPage without the bundle, so that page
					// receives no login state here, unlike in loginChange.
					BillingActivity.startPage(LoginStartPage.class);
				} else {
					BillingActivity.startPage(LoginAdapterPage.class, bundle);
				}
			}
		}
	}
	
	/** 换账号登录 */
	public static void loginChange(Context context, Bundle extra, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);
		String mBillingCallback = (",BillingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.loginChange(" + mContext + mExtra + mBillingCallback + ");");
		
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				DataCache.getInstance().importParams = importParams;
			
				Bundle bundle = new Bundle();
				// Same flow as login but marks the request as an account change; the bundle is
				// passed to whichever page opens.
				bundle.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
				
				if (BillingFunction.hasLoginKaKao()) {
					BillingActivity.startPage(LoginStartPage.class, bundle);
				} else {
					BillingActivity.startPage(LoginAdapterPage.class, bundle);
				}
			}
		}
	}
	
	/** 账号登录成功：接入方调用登录成功后，需调用该接口 */
	public static void loginSuccess(Context context) {
		Log.d(TAG, "BillingService.loginSuccess(" + context + ");");
		
		if (initContext(context)) {
			// Marks the floating view as visible again once the host reports a successful login.
			new BillingConfiguration(context).setFloatHide(false);
			
			BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
			if (blackDialogAccount != null) {
				Account account = blackDialogAccount.account;
				// A pending account without both userId and token goes through setAccount; a
				// complete one becomes the current account.
				if (blackDialogAccount.userId == null || blackDialogAccount.token == null) {
					AccountManager.setAccount(account);
				} else {
					AccountManager.setCurrentAccount(account);
				}
				// 用后即清空
				DataCache.getInstance().blackDialogAccount = null;
			}
		}
	}
	
	/** 账号登录失败：接入方登录失败后，需调用该接口 */
	public static void loginFail(Context context) {
		Log.d(TAG, "BillingService.loginFail(" + context + ");");
		
		if (initContext(context)) {
			// The pending account is discarded without being applied, and the current account is
			// cleared as well.
			if (DataCache.getInstance().blackDialogAccount != null) {
				// 用后即清空
				DataCache.getInstance().blackDialogAccount = null;
			}
			
			AccountManager.clearCurrentAccount();
		}
	}
	
	/** 登出：清除已登录的账户信息 */
	public static void logout(Context context) {
		Log.d(TAG, "BillingService.logout(" + context + ");");
		
		if (initContext(context)) {
			// Only clears local account state; no callback is invoked in this overload.
			AccountManager.clearCurrentAccount();
		}
	}
	
	/** 登出，带回调 */
	public static void logout(Context context, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mBillingCallback = (",BillingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.logout(" + mContext + mBillingCallback + ");");
		
		if (initContext(context)) {
			BillingLogic billingLogic = new BillingLogic(context);
			billingLogic.logout(billingCallback);
			
			// clearCurrentAccount runs after billingLogic.logout returns, so that call still sees
			// the current account when it starts.
			AccountManager.clearCurrentAccount();
		}
	}
	
	/** 解绑账号 */
	public static void unlink(Context context, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mBillingCallback = (",BillingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.unlink(" + mContext + mBillingCallback + ");");
		
		if (initContext(context)) {
			BillingLogic billingLogic = new BillingLogic(context);
			// The callback is passed as given; unlike most operations, no default BillingCallback
			// is substituted when it is null.
			billingLogic.unlink(billingCallback);
		}
	}

	/** 设置当前账号的账号ID */
	public static void setAccountId(Context context, String accountId) {
		String mContext = ("context=" + context);
		String mAccountId = (",accountId=" + accountId);

		Log.d(TAG, "BillingService.setAccountId(" + mContext + mAccountId + ");");
		
		if (initContext(context)) {
			// The id must parse as a long: "12345" passes, while "12a" or a value beyond the long
			// range makes parseLong throw, which shows an alert and returns.
			if (TextUtils.isEmpty(accountId)) {
				MyAlertDialog.show(context, "accountId param is null");
			} else {
				try {
					Long.parseLong(accountId);
				} catch (Exception e) {
					MyAlertDialog.show(context, "accountId param is error");
					return;
				}
				
				// Without a current account the id is silently not applied.
				Account account = AccountManager.getCurrentAccount();
				if (account != null) {
					account.setAid(accountId);
					String type = account.getType();
					// Common and random account types are persisted through setAccount; every
					// other type is stored as the current account.
					if (type.equals("type.common") ||
							type.equals("type.random")) {
						AccountManager.setAccount(account);
					} else {
						AccountManager.setCurrentAccount(account);
					}
				}
			}
		}
	}
	
	/** 发送登录表单信息 */
	public static void sendLoginForm(Context context, Bundle extra) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);

		Log.d(TAG, "BillingService.sendLoginForm(" + mContext + mExtra + ");");
		
		if (initContext(context)) {
			// The new params carry no callback, so after this call importParams.billingCallback is
			// null until another operation sets it.
			ImportParams importParams = new ImportParams();
			importParams.extra = extra;
			DataCache.getInstance().importParams = importParams;
			
			BillingLogic billingLogic = new BillingLogic(context);
			billingLogic.sendAd();
		}
	}
	
	/** 用户中心 */
	public static void userCenterButton(Context context, Bundle extra, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);
		String mBillingCallback = (",billingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.userCenterButton(" + mContext + mExtra + mBillingCallback + ");");
		
		if (initContext(context)) {
			// The user center also requires serverId; gameId is checked again although initContext
			// has already required it.
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
					MyAlertDialog.show(context, "serverId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				// Stored in userCenterParams rather than importParams, so opening the user center
				// does not overwrite pending login or payment parameters.
				DataCache.getInstance().userCenterParams = importParams;
				
				BillingActivity.startPage(UserCenterPage.class);
			}
		}
	}
	
	/** 悬浮球 */
	public static void userCenterFloatViewShow(Context context, Bundle extra, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);
		String mBillingCallback = (",billingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.userCenterFloatViewShow(" + mContext + mExtra + mBillingCallback + ");");
		
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else if (TextUtils.isEmpty(DataCache.getInstance().serverId)) {
				MyAlertDialog.show(context, "serverId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.extra = extra;
				importParams.billingCallback = billingCallback;
				// Like userCenterButton, this writes userCenterParams and leaves importParams
				// untouched.
				DataCache.getInstance().userCenterParams = importParams;
				
				BillingLogic billingLogic = new BillingLogic(context);
				billingLogic.showFloatView();
			}
		}
	}

	public static void userCenterFloatViewDismiss(Context context) {
		Log.d(TAG, "BillingService.userCenterFloatViewDismiss(" + context + ");");
		// Skips initContext, so it runs even when gameId is unset and does not replace the engine
		// context.
		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.dismissFloatView();
	}

	public static void userCenterFloatViewDestory(Context context) {
		Log.d(TAG, "BillingService.userCenterFloatViewDestory(" + context + ");");
		// Also skips initContext; the given context goes straight to BillingLogic.
		BillingLogic billingLogic = new BillingLogic(context);
		billingLogic.destroyFloatView();
	}
	
	/** 选择区域国家 */
	public static void selectPaymentStateAbroad(final Context context, Bundle extra, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);
		String mBillingCallback = (",billingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.selectPaymentStateAbroad(" + mContext + mExtra + mBillingCallback + ");");
		
		if (initContext(context)) {
			// Only initContext's checks apply here; serverId is not required.
			if (billingCallback == null) {
				billingCallback = new BillingCallback();
			}
			
			ImportParams importParams = new ImportParams();
			importParams.extra = extra;
			importParams.billingCallback = billingCallback;
			DataCache.getInstance().importParams = importParams;
			
			BillingActivity.startPage(PaymentStateSelectPage.class);
		}
	}
	
	/** 创建订单 */
	public static void createOrderAbroad(final Context context, 
			String platformId, 
			String productId, 
			String productPrice, 
			String productName, 
			String productCurrency, 
			String productPoint, 
			Bundle extra, 
			BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mPaymentId = (",platformId=" + platformId);
		String mProductId = (",productId=" + productId);
		String mProductPrice = (",productPrice=" + productPrice);
		String mProductName = (",productName=" + productName);
		String mProductCurrency = ",productCurrency=" + productCurrency;
		String mProductPoint = ",productPoint=" + productPoint;
		String mExtra = (",extra=" + extra);
		String mCallback = (",billingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.createOrderAbroad(" + mContext 
				+ mPaymentId 
				+ mProductId 
				+ mProductPrice 
				+ mProductName
				+ mProductCurrency
				+ mProductPoint
				+ mExtra
				+ mCallback + ");");
		
		if (initContext(context)) {
			if (TextUtils.isEmpty(platformId)) {
				MyAlertDialog.show(context, "platformId param is null");
			} else {
				int platformIdInt;
				try {
					// platformId must parse as an int, e.g. "3" gives 3, while "3.0" or "abc"
					// shows "platformId param is error" and returns.
					platformIdInt = Integer.parseInt(platformId);
				} catch (Exception e) {
					MyAlertDialog.show(context, "platformId param is error");
					return;
				}
				
				// check that the current version supports this payment platform
				if (!BillingFunction.hasPaymentId(platformIdInt)) {
					MyAlertDialog.show(context, "this Version is not support");
				} else {
					// PaymentParams is replaced only after validation, so a rejected call leaves
					// the previous payment params in place.
					DataCache.getInstance().paymentParams = new PaymentParams();
					DataCache.getInstance().paymentParams.platformId = platformIdInt;
					
					if (billingCallback == null) {
						billingCallback = new BillingCallback();
					}
					
					ImportParams importParams = new ImportParams();
					importParams.productId = productId;
					importParams.productPrice = productPrice;
					importParams.productName = productName;
					importParams.productCurrency = productCurrency;
					importParams.productPoint = productPoint;
					importParams.extra = extra;
					importParams.billingCallback = billingCallback;
					// Product fields are kept as strings exactly as passed; none of them is
					// checked here.
					DataCache.getInstance().importParams = importParams;
					
					BillingLogic billingLogic = new BillingLogic(context);
					// The platform id is read back from the cache, which holds the value parsed
					// above.
					billingLogic.createOrderAbroad(DataCache.getInstance().paymentParams.platformId);
				}
			}
		}
	}
	
	/** 支付 */
	public static void paymentAbroad(final Context context, String orderNo, BillingCallback billingCallback) {
		String mContext = ("context=" + context);
		String mOrderNo = (",orderNo=" + orderNo);
		String mCallback = (",billingCallback=" + billingCallback);

		Log.d(TAG, "BillingService.paymentAbroad(" + mContext + mOrderNo + mCallback + ");");
		
		if (initContext(context)) {
			if (TextUtils.isEmpty(orderNo)) {
				MyAlertDialog.show(context, "orderNo param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				// Mutates the existing importParams instead of creating new ones, so importParams
				// must already exist; the product data from createOrderAbroad is kept alongside
				// the order number.
				DataCache.getInstance().importParams.order = orderNo;
				DataCache.getInstance().importParams.billingCallback = billingCallback;
				
				BillingLogic billingLogic = new BillingLogic(context);
				billingLogic.paymentAbroad();
			}
		}
	}

	/** 点券直接充值 */
	public static void imprestSnailCoin(Context context, Bundle extra) {
		String mContext = ("context=" + context);
		String mExtra = (",extra=" + extra);
		Log.d(TAG, "BillingService.imprestSnailCoin(" + mContext + mExtra + ");");
		if (initContext(context)) {
			ImportParams importParams = new ImportParams();
			importParams.extra = extra;
			// Replaces importParams with one that has only extra, dropping any earlier callback
			// and product data.
			DataCache.getInstance().importParams = importParams;
			// State 0 is passed to the web payment page under the key "state".
			int state = 0;
			Bundle bundle = new Bundle();
			bundle.putInt("state", state);
			BillingActivity.startPage(PaymentWebViewPage.class, bundle);
		}
	}
	
	public static void loginDirect(Context context, String accountType, BillingCallback billingCallback) {
		String mContext = "context=" + context;
		String mAccountType = "accountType=" + accountType;
		String mBillingCallback = ",BillingCallback=" + billingCallback;

		Log.d(TAG, "BillingService.loginDirect(" + mContext + mAccountType + mBillingCallback + ");");
		
		if (initContext(context)) {
			if (TextUtils.isEmpty(DataCache.getInstance().gameId)) {
				MyAlertDialog.show(context, "gameId param is null");
			} else {
				if (billingCallback == null) {
					billingCallback = new BillingCallback();
				}
				ImportParams importParams = new ImportParams();
				importParams.billingCallback = billingCallback;
				DataCache.getInstance().importParams = importParams;
				
				// Only versions with Google login act on the request; other versions store the
				// params and return without calling back.
				if (BillingFunction.hasLoginGoogle()) {
					// login firstly
					BillingLogic logic = new BillingLogic(context);
					logic.loginDirect(context, accountType);
				} 
			}
		}
	}
	
	/** 处理直接登录的Activity回调结果 */
	public static void onActivityResultForLoginDirect(Context context, String accountType, int requestCode, int resultCode, Intent data) {
		String mContext = "context=" + context;
		String mAccountType = "accountType=" + accountType;
		String mRequestCode = (",requestCode=" + requestCode);
		String mResultCode = (",resultCode=" + resultCode);

		Log.d(TAG, "BillingService.onActivityResultForLoginDirect(" + mContext + mAccountType + mRequestCode + mResultCode + ");");
		
		if (initContext(context)) {
			BillingLogic logic = new BillingLogic(context);
			// Forwards the activity result values unchanged to a new BillingLogic, together with
			// the same accountType used in loginDirect.
			logic.onActivityResultForLoginDirect(accountType, requestCode, resultCode, data);
		}
	}
	
}
