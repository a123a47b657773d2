/*
 * Connects the billing layer to account login, order creation, payment page routing, a floating
 * overlay view and a one-time registration report. Most methods pick a branch from a string
 * account type or an int platform id, then call a login singleton, start a page through
 * BillingActivity, or send an HttpApp request. Results go back through the callback stored in
 * DataCache.getInstance().importParams, so that object must already hold a callback when a branch
 * reaches it. Persisted settings are read and written through BillingConfiguration. The overlay
 * view is static, so every instance of this class shares it.
 */
package com.cyrorel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.login.LoginFacebook;
import com.cyrorel.login.LoginGoogle;
import com.cyrorel.login.LoginKakao;
import com.cyrorel.login.LoginVK;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.payment.GashPage;
import com.cyrorel.page.payment.GoodGamePage;
import com.cyrorel.page.payment.GooglePlayPage;
import com.cyrorel.page.payment.JCardPage;
import com.cyrorel.page.payment.MolEasy2PayPage;
import com.cyrorel.page.payment.MolWalletPage;
import com.cyrorel.page.payment.MyCardPage;
import com.cyrorel.page.payment.NaverStorePage;
import com.cyrorel.page.payment.OneStorePage;
import com.cyrorel.page.payment.PaymentOrderPage;
import com.cyrorel.page.payment.PepayPage;
import com.cyrorel.page.payment.TwMobilePage;
import com.cyrorel.page.view.FloatData;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.session.abroad.RegisterFromSessionAbroad;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.session.payment.CreateCardOrderSession;
import com.cyrorel.session.payment.GashOrderSession;
import com.cyrorel.session.payment.GooglePlayOrderSession;
import com.cyrorel.session.payment.MolOrderPinSession;
import com.cyrorel.session.payment.MolOrderSession;
import com.cyrorel.session.payment.SnailCoinOrderSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.CreateOrderResponseAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.GoogleAdId;

import org.json.JSONArray;

public class BillingLogic {
	private static final String TAG = "@CyroRel."
			+ BillingLogic.class.getSimpleName();
	private Context context;
	/**
	 * Static, so every BillingLogic instance shows, hides and destroys the same overlay; it stays
	 * null until showFloatView creates it and becomes null again after destroyFloatView.
	 */
	private static FloatView floatView;
	/**
	 * Holds the persisted flags and lists read below: the overlay-hidden flag and the JSON list of
	 * aids already reported by sendAd.
	 */
	private BillingConfiguration configuration;

	public BillingLogic(Context context) {
		this.context = context;
		configuration = new BillingConfiguration(this.context);
	}

	private Context getContext() {
		return context;
	}

	/**
	 * Sends RegisterFromSessionAbroad at most once per account aid, and only for the four account
	 * types checked below; the aids already reported are kept as a JSON array string in the
	 * configuration.
	 */
	public void sendAd() {
		
		final Account currentAccount = AccountManager.getCurrentAccount();

		if (currentAccount == null) {
			return ;
		}

		// Any other account type, such as "type.random" or "type.kakao", returns here and sends
		// nothing.
		if (!(currentAccount.getType().equals("type.facebook")
				|| currentAccount.getType().equals("type.google") || currentAccount
				.getType().equals("type.amazon") || (currentAccount.getType()
					.equals("type.vk"))))
			return;

		JSONArray json = new JSONArray();

		boolean isSend = true;
		try {
			// Scans the stored list for the current aid; for example, stored ["a1"] with aid "a1"
			// sets isSend to false, while aid "a2" goes on to send. If parsing throws, the
			// exception is swallowed, isSend stays true and the request is still sent.
			json = new JSONArray(configuration.getSendAd());
			for (int i = 0; i < json.length(); i++) {
				if (currentAccount.getAid().equals((String) json.get(i))) {
					isSend = false;
					break;
				}
			}
		} catch (Exception e) {
		}

		if (!isSend)
			return;
		
		// A final copy is needed so the anonymous listener can append to the same array that was
		// loaded above.
		final JSONArray temp = json;
		// The request is only built after GoogleAdId reports completion, so it runs asynchronously
		// and this method returns before anything is sent.
		new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
			@Override
			public void onComplete() {
				HttpApp httpApp = new HttpApp(getContext());
				// Runs silently, with no dialog and no error toast, so a failure leaves the aid
				// unrecorded and the next call tries again.
				httpApp.setDialogUseful(false);
				httpApp.setShowErrorToast(false);
				httpApp.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onHttpResult(HttpResult httpResult) {
						if (httpResult.isSuccess()) {
							HttpSession httpSession = httpResult.getHttpSession();
							String responseString = (String) httpSession
									.getResponseData();
							BaseJsonResponse response = new BaseJsonResponse(
									responseString);
							// The aid is recorded only on response code 1; with stored ["a1"] and
							// aid "a2" the saved string becomes ["a1","a2"], which blocks later
							// sends for "a2".
							if (response.getCode() == 1) {
								temp.put(currentAccount.getAid());
								configuration.setSendAd(temp.toString());
							}
						}
					}
				});
				httpApp.request(new RegisterFromSessionAbroad());
			}
		});

	}

	public void showFloatView() {
		// When the persisted hide flag is set, an existing overlay is only made GONE, not
		// destroyed, and no overlay is created.
		boolean isHide = configuration.getFloatHide();
		if (isHide) {
			if (floatView != null) {
				floatView.setVisibility(View.GONE);
			}
		} else {
			if (floatView == null) {
				// Created lazily from the engine's current activity with a fresh FloatData; later
				// calls reuse it even if that activity has changed.
				floatView = new FloatView(MyEngine.getEngine().getActivity());
				FloatData floatData = new FloatData();
				floatView.setFloatData(floatData);
			}
			floatView.setVisibility(View.VISIBLE);
		}
	}

	public void dismissFloatView() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing the static reference makes the next showFloatView build a new overlay instead of
	 * reusing the destroyed one.
	 */
	public void destroyFloatView() {
		if (floatView != null) {
			floatView.destroy();
			floatView = null;
		}
	}

	/**
	 * Chooses an order session from platformId: 100, 200/202, 201, 300 and 207/208 get dedicated
	 * session classes, and the other listed ids get a CreateCardOrderSession carrying the id
	 * itself. Example: 205 goes to CreateCardOrderSession(205), and 208 goes to
	 * GashOrderSession(1).
	 */
	public void createOrderAbroad(int platformId) {
		HttpApp httpApp = new HttpApp(getContext());

		HttpSession httpSession = null;

		if (platformId == 100) {
			httpSession = new GooglePlayOrderSession();
		}else if (platformId == 101){
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 102) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 103) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 104) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 200) {
			httpSession = new MolOrderSession();
		} else if (platformId == 201) {
			httpSession = new MolOrderPinSession();
		} else if (platformId == 202) {
			httpSession = new MolOrderSession();
		} else if (platformId == 203) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 300) {
			httpSession = new SnailCoinOrderSession();
		} else if (platformId == 204) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 205) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 206) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 207) {
			httpSession = new GashOrderSession();
		} else if (platformId == 208) {
			httpSession = new GashOrderSession(1);
		} else if (platformId == 209) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 210) {
			httpSession = new CreateCardOrderSession(platformId);
		} else if (platformId == 211) {
			httpSession = new CreateCardOrderSession(platformId);
		}

		// On response code 1 the order number is passed as the only param of action
		// "action.create.order"; any other code shows the server message as a toast. Transport
		// failures are ignored here.
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					CreateOrderResponseAbroad response = new CreateOrderResponseAbroad(
							responseString);
					if (response.getCode() == 1) {
						String orderNo = response.getOrderNo();
						String action = "action.create.order";
						DataCache.getInstance().importParams.billingCallback
								.onCallback(1, action, new String[] { orderNo });
					} else {
						Toast.makeText(getContext(), response.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Ids outside the listed values leave httpSession null, so no request is made and no
		// callback fires.
		if (httpSession != null) {
			httpApp.request(httpSession);
		}
	}

	/**
	 * Routes the platformId already stored in DataCache.paymentParams to its payment page; 102,
	 * 201, 205 and unlisted ids start nothing, and 204 and 206 share one page, as do 207 and 208.
	 */
	public void paymentAbroad() {
		int platformId = DataCache.getInstance().paymentParams.platformId;
		if (platformId == 100) {
			// 구글 플레이
			BillingActivity.startPage(GooglePlayPage.class);
			
		} else if (platformId == 101){
			//아마존
			BillingActivity.startPage(AmazonIapPage.class);
		} else if (platformId == 102) {
			// no page for this platform
		} else if (platformId == 103) {
			BillingActivity.startPage(NaverStorePage.class);
		} else if (platformId == 104) {
			// 원 store
			BillingActivity.startPage(OneStorePage.class);
		} else if (platformId == 200) {
			// mol
			BillingActivity.startPage(MolWalletPage.class);
		} else if (platformId == 201) {
			// no page for this platform
		} else if (platformId == 202) {
			BillingActivity.startPage(MolEasy2PayPage.class);
		} else if (platformId == 203) {
			// Good game
			BillingActivity.startPage(GoodGamePage.class);
		} else if (platformId == 204) {
			BillingActivity.startPage(MyCardPage.class);
		} else if (platformId == 205) {
			// no page for this platform
		} else if (platformId == 206) {
			BillingActivity.startPage(MyCardPage.class);
		} else if (platformId == 207) {
			BillingActivity.startPage(GashPage.class);
		} else if (platformId == 208) {
			BillingActivity.startPage(GashPage.class);
		} else if (platformId == 209) {
			BillingActivity.startPage(TwMobilePage.class);
		} else if (platformId == 210) {
			BillingActivity.startPage(PepayPage.class);
		} else if (platformId == 211) {
			BillingActivity.startPage(JCardPage.class);
			
		} else if (platformId == 300) {
			BillingActivity.startPage(PaymentOrderPage.class);
		}
	}

	/**
	 * Replaces the shared ImportParams with one holding only this callback before anything else,
	 * so later results reach the new callback; only "type.kakao" accounts are actually unlinked.
	 */
	public void unlink(BillingCallback billingCallback) {
		ImportParams importParams = new ImportParams();
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			if (account.getType().equals("type.kakao")) {
				LoginKakao.getInstance().unlink();
			}
		}
	}

	/**
	 * Same callback replacement as unlink; the logout call is made only for a current "type.kakao"
	 * account, and other types just get the new callback stored.
	 */
	public void logout(BillingCallback billingCallback) {
		ImportParams importParams = new ImportParams();
		importParams.billingCallback = billingCallback;
		DataCache.getInstance().importParams = importParams;
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			if (account.getType().equals("type.kakao")) {
				LoginKakao.getInstance().logout();
			}
		}
		
	}

	/**
	 * Initialises AccountManager with the given context before any branch, because the random
	 * branch reads and writes accounts through it. Facebook and VK start only when init returns
	 * true, while Google logs in whatever init returns.
	 */
	public void loginDirect(final Context context, String accountType) {
		AccountManager.initAccountManager(context);

		if (accountType.equals("type.facebook")) {
			if (LoginFacebook.getInstance().init(context))
				LoginFacebook.getInstance().start();
		} else if (accountType.equals("type.google")) {
			LoginGoogle.getInstance().init(context);
			LoginGoogle.getInstance().login();
		} else if (accountType.equals("type.vk")) {
			if (LoginVK.getInstance().init(context))
				LoginVK.getInstance().start();
		} else if (accountType.equals("type.random")) {
			// With no stored random account a new one is registered on the server; otherwise the
			// stored one is reused with no request.
			Account randomAccount = AccountManager.getRandomAccount();
			if (randomAccount == null) {
				new GoogleAdId(context, new GoogleAdId.OnCompleteListener() {
					@Override
					public void onComplete() {
						HttpApp httpApp = new HttpApp(context);
						final HttpSession registerRandomSession = new RegisterRandomSessionAbroad();
						httpApp.setOnHttpResultListener(new OnHttpResultListener() {
							@Override
							public void onHttpResult(HttpResult httpResult) {
								if (httpResult.isSuccess()) {
									HttpSession httpSession = httpResult.getHttpSession();
									String responseString = (String) httpSession.getResponseData();
									// Handles only the response of this registration session and
									// ignores results from any other session.
									if (httpSession.equals(registerRandomSession)) {
										RegisterRandomResponse response = new RegisterRandomResponse(
												responseString);
										if (response.getCode() == 1) {
											String account = response.getAccount();
											String pwd = response.getPwd();
											Account randomAccount = new Account();
											randomAccount.setType("type.random");
											randomAccount.setAccount(account);
											randomAccount.setPwd(pwd);
											randomAccount.setAid(response.getAid());
											AccountManager
													.setRandomAccount(randomAccount);

											// Marks the account as newly registered with
											// isRegister "1", which becomes the fourth login
											// param.
											DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
											DataCache.getInstance().blackDialogAccount.account = randomAccount;
											DataCache.getInstance().blackDialogAccount.isRegister = "1";

											String action = "action.login";
											String[] params = null;
											BlackDialogAccount blackDialogAccount = DataCache
													.getInstance().blackDialogAccount;
											// NORMAL sends the plain password and PWD_MD5 sends
											// its MD5 via BillingEncode; params stays null for any
											// other callback type.
											if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
												params = new String[] {
														blackDialogAccount.account
																.getType(),
														blackDialogAccount.account
																.getAccount(),
														blackDialogAccount.account
																.getPwd(),
														blackDialogAccount.isRegister };
											} else if(DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5){
												params = new String[] {
														blackDialogAccount.account
																.getType(),
														blackDialogAccount.account
																.getAccount(),
														BillingEncode
																.MD5(blackDialogAccount.account
																		.getPwd()),
														blackDialogAccount.isRegister };
											}

											// Needs importParams and its billingCallback to be set
											// beforehand, for example by unlink or logout, since
											// this dereferences both.
											DataCache
													.getInstance()
													.importParams.billingCallback
													.onCallback(1, action,
															params);
										} else {
											Toast.makeText(context,
													response.getMessage(),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						});
						httpApp.request(registerRandomSession);
					}
				});
			} else {
				// The reused account is made current through setAccount, and isRegister is left at
				// whatever BlackDialogAccount starts with, unlike the "1" set after registration.
				AccountManager.setAccount(randomAccount);

				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = randomAccount;

				String action = "action.login";

				String[] params = null;
				BlackDialogAccount blackDialogAccount = DataCache.getInstance().blackDialogAccount;
				if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
					params = new String[] { blackDialogAccount.account.getType(),
							blackDialogAccount.account.getAccount(),
							blackDialogAccount.account.getPwd(),
							blackDialogAccount.isRegister };
				} else if(DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5){
					params = new String[] { blackDialogAccount.account.getType(),
							blackDialogAccount.account.getAccount(),
							BillingEncode.MD5(blackDialogAccount.account.getPwd()),
							blackDialogAccount.isRegister };
				}

				// Reports the same "action.login" as the registration path, synchronously this
				// time, so the callback runs before loginDirect returns.
				DataCache.getInstance().importParams.billingCallback.onCallback(1,
						action, params);
			}
		}
	}

	/**
	 * Forwards activity results to the login singleton of the given type; results for
	 * "type.random", "type.kakao" or unknown types are only logged.
	 */
	public void onActivityResultForLoginDirect(String type, int requestCode,
			int resultCode, Intent data) {
		Log.d(TAG, "accountType:" + type + "requestCode:" + requestCode
				+ ";resultCode:" + resultCode + ";");

		if (type.equals("type.facebook")) {
			LoginFacebook.getInstance().onActivityResult(requestCode,
					resultCode, data);
		} else if (type.equals("type.google")) {
			LoginGoogle.getInstance().onActivityResult(requestCode, resultCode,
					data);
		} else if (type.equals("type.vk")) {
			LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
}
