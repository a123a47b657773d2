/*
 * A static bridge between the game and the channel SDK. Outgoing calls are posted to the
 * activity's UI thread and forwarded to SnailAnySDKUser. SDK results arrive through one listener,
 * are posted to the GL thread, and are passed by name to AndroidJavaBridge. init must run first,
 * because it stores the activity every method uses, registers the listener and builds the handler
 * for share requests. WeChat sharing is set up on its first request; each request is then sent as
 * a message to SnailAnySDKHandler, which calls the share wrapper on the main thread.
 */
package com.pelverel.libapplicationkit;

import android.os.Bundle;
import android.os.Message;

import com.snail.mobilesharesdk.MobileShareSDKWrapper;
import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.joinutil.SnailAnySDKUser;

public class SnailAnySDKKit {
	/**
	 * Assigned in init and dereferenced without a check everywhere, so any call made before init
	 * throws NullPointerException.
	 */
	public static ApplicationActivity _mainActivity = null;
	
	/// 初始化wechat分享
	private static boolean m_bWeChatShareInit = false;
	
	/**
	 * Platform ids for the share wrapper; WECHAT is passed to its init call and, through the
	 * handler, to the image share call.
	 */
	public static final int WECHAT				= 1;
	public static final int FACEBOOK			= 2;
	public static final int TWITTER				= 3;
	public static final int VK					= 4;
	
	/// msgHandler 社区分享微信
	private static SnailAnySDKHandler m_Handler = null;
	
	/**
	 * Throws so the class cannot be created with new; all of its state and methods are static.
	 */
	public SnailAnySDKKit() {
		throw new AssertionError();
	}
	
	/**
	 * The single listener handed to the SDK in init. Whatever thread the SDK calls it on, each
	 * callback captures its arguments and reposts through runOnGLThread. It then calls
	 * AndroidJavaBridge.invoke with the callback's own name, followed by its arguments in the same
	 * order.
	 */
	private static SnailAnySDKListener snailAnySDKListener = new SnailAnySDKListener() {
		
		@Override
		public void onBindMobileSuccess(final String data) {
			// The arguments are final so the Runnable can capture them. invoke runs later on the
			// GL thread, after this method has already returned.
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onBindMobileSuccess", data);
				}
			});
		}
		
		@Override
		public void onBindMobileFail(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onBindMobileFail", msg);
				}
			});
		}
		
		@Override
		public void onBindEmailSuccess(final String data) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onBindEmailSuccess", data);
				}
			});
		}
		
		@Override
		public void onBindEmailFail(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onBindEmailFail", msg);
				}
			});
		}
		
		@Override
		public void onBindAccountSuccess(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onBindAccountSuccess", msg);
				}
			});
		}
		
		@Override
		public void onBindAccountFail(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onBindAccountFail", msg);
				}
			});
		}
		
		@Override
		public void onSwitchAccountSuccess(final String accountIdThird) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onSwitchAccountSuccess", accountIdThird);
				}
			});
		}
		
		@Override
		public void onSwitchAccountFail(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onSwitchAccountFail", msg);
				}
			});
		}
		
		// The two-argument form forwards the order id first and the message second.
		@Override
		public void onPaymentCreateOrderNo(final String orderID, final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onPaymentCreateOrderNo", orderID, msg);
				}
			});
		}
		
		@Override
		public void onPaySuccess(final String channelOrderID, final String extra) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onPaySuccess", channelOrderID, extra);
				}
			});
		}
		
		@Override
		public void onPayFail(final String channelOrderID) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onPayFail", channelOrderID);
				}
			});
		}
		
		@Override
		public void onPayCancel(final String channelOrderID) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onPayCancel", channelOrderID);
				}
			});
		}
		
		@Override
		public void onLogoutSuccess(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onLogoutSuccess", msg);
				}
			});
		}
		
		@Override
		public void onLogoutFail(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onLogoutFail", msg);
				}
			});
		}
		
		@Override
		public void onLoginSuccess(final String statusCode, final String sID, final String pID, final int constUserType) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onLoginSuccess", statusCode, sID, pID, constUserType);
				}
			});
		}
		
		@Override
		public void onLoginFail(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onLoginFail", msg);
				}
			});
		}
		
		@Override
		public void onLoginCancel(final String msg) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("onLoginCancel", msg);
				}
			});
		}

		@Override
		public void OnFacebookShareResult(final int result) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnFacebookShareResult", result);
				}
			});
		}

		@Override
		public void OnFacebookInviteResult(final int result) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnFacebookInviteResult", result);
				}
			});
		}

		@Override
		public void OnPlatformPayTypeSwitch(final String platfromId) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnPlatformPayTypeSwitch", platfromId);
				}
			});
		}

		@Override
		public void OnGetKakaoInvitablefriendsResult(final String friendlist) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnGetKakaoInvitablefriendsResult", friendlist);
				}
			});
		}

		@Override
		public void OnKakaoInviteResult(final int result, final String kakaoId, final String friendName) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnKakaoInviteResult", result, kakaoId, friendName);
				}
			});
		}

		@Override
		public void OnKakaoLogoutResult(final int result) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnKakaoLogoutResult", result);
				}
			});
		}

		@Override
		public void OnGetInstalledFriendsResult(final String friendlist) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnGetInstalledFriendsResult", friendlist);
				}
			});
		}

		@Override
		public void OnDownloadIconResult(final String strIconMD5, final String strIconSavePath) {
			_mainActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidJavaBridge.getInstance().invoke("OnDownloadIconResult", strIconMD5, strIconSavePath);
				}
			});
		}

	};
	
	/**
	 * Must run before any other method. The activity is stored before the SDK init call that
	 * receives it. The handler is built last, on the main looper, so share messages are handled on
	 * the main thread.
	 */
	static void init(ApplicationActivity activity) {
		_mainActivity = activity;
		
		SnailAnySDKUser.getInstance().callInitFunction(_mainActivity, snailAnySDKListener);
		
		/// 初始化wechat share
		m_Handler = new SnailAnySDKHandler(_mainActivity.getMainLooper(), _mainActivity);
	};
	
	/**
	 * Package-private, unlike the public call methods. Like them, it only posts the SDK call to
	 * the UI thread and returns at once.
	 */
	static void callChannelhasSwitchAccountFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callChannelhasSwitchAccountFunction(_mainActivity);
			}
		});
	}
	
	/**
	 * Every call method follows this shape. Its arguments are captured as finals, and the SDK call
	 * runs on the UI thread: immediately if the caller is already on that thread, otherwise queued
	 * behind pending UI work. None of them returns a result.
	 */
	public static void callCreateOrderNoFunction(final String serverID, final String snailAccountID, final String extra) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callCreateOrderNoFunction(_mainActivity, serverID, snailAccountID, extra);
			}
		});
	}
	
	public static void callCreateRoleFunction(final String accountID, final String roleID, final String roleName, final String roleBalance, final String roleLevel) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callCreateRoleFunction(_mainActivity, accountID, roleID, roleName, roleBalance, roleLevel);
			}
		});
	}
	
	public static void callEnterUserCenterFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callEnterUserCenterFunction(_mainActivity);
			}
		});
	}
	
	public static void callExitGameFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callExitGameFunction(_mainActivity);
			}
		});
	}
	
	public static void callFriendNumFunction(final int count, final String serverID, final String serverName) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callFriendNumFunction(_mainActivity, count, serverID, serverName);
			}
		});
	}
	
	public static void callLaunchFailFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callLaunchFailFunction(_mainActivity);
			}
		});
	}
	
	public static void callLaunchSuccessFunction(final String accountIdThird) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callLaunchSuccessFunction(_mainActivity, accountIdThird);
			}
		});
	}
	
	public static void callLoginFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callLoginFunction(_mainActivity);
			}
		});
	}
	
	public static void callLogoutFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callLogoutFunction(_mainActivity);
			}
		});
	}
	
	/**
	 * Thirteen values are forwarded after the activity, unchanged and in the same order; amount is
	 * an int and price a float.
	 */
	public static void callPayFunction(final String serial, final String productID, final int amount, final float price, final String productName,
			final String desc, final String userID, final String fontURL, final String backURL, final String token, final String channelOrder,
			final String signature, final String extra) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callPayFunction(_mainActivity, serial, productID, amount, price, productName,
						desc, userID, fontURL, backURL, token, channelOrder, signature, extra);
			}
		});
	}
	
	public static void callRoleCostFunction(final int balance, final String serverID, final String serverName) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callRoleCostFunction(_mainActivity, balance, serverID, serverName);
			}
		});
	}
	
	/**
	 * The int level comes first, then the role and server strings and extra, passed to the SDK in
	 * that order after the activity.
	 */
	public static void callRoleLevelUpFunction(final int roleLevel, final String roleName, final String roleID, final String serverID,
			final String serverName, final String extra) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callRoleLevelUpFunction(_mainActivity, roleLevel, roleName, roleID, serverID, serverName, extra);
			}
		});
	}
	
	public static void callRoleRankFunction(final int rank, final String serverID, final String serverName) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callRoleRankFunction(_mainActivity, rank, serverID, serverName);
			}
		});
	}
	
	public static void callRoleSubmitTaskFunction(final int taskID, final String taskName, final String serverID, final String serverName) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callRoleSubmitTaskFunction(_mainActivity, taskID, taskName, serverID, serverName);
			}
		});
	}
	
	/**
	 * Eight values follow the activity in the order given here; the two levels are ints and the
	 * rest are strings.
	 */
	public static void callSubmitLoginInfoFunction(final int roleLevel, final String roleName, final String roleID, final int vipLevel, final String serverID, final String serverName, final String accountID, final String extra) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callSubmitLoginInfoFunction(_mainActivity, roleLevel, roleName, roleID, vipLevel, serverID, serverName, accountID, extra);
			}
		});
	}
	
	/**
	 * Differs from callChannelhasSwitchAccountFunction only in the SDK method it calls; both
	 * return before the SDK acts.
	 */
	public static void callSwitchAccountFunction() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callSwitchAccountFunction(_mainActivity);
			}
		});
	}

	public static void callKakaoGetInvitableFriends() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callKakaoGetInvitableFriends(_mainActivity);
			}
		});
	}

	public static void callKakaoGetInstalledFriends() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callKakaoGetInstalledFriends(_mainActivity);
			}
		});
	}

	public static void callKakaoInviteFriend(final String strTemplateId, final String strKakaoUid, final String strExtra) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callKakaoInviteFriend(_mainActivity, strTemplateId, strKakaoUid, strExtra);
			}
		});
	}

	/**
	 * Like callKakaoLogoffAccount below, it passes only the activity and changes no state in this
	 * class.
	 */
	public static void callKakaoLogout() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callKakaoLogout(_mainActivity);
			}
		});
	}

	public static void callKakaoLogoffAccount() {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callKakaoLogoffAccount(_mainActivity);
			}
		});
	}

	public static void callDownloadIcon(final String strIconURL, final String strIconMD5) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SnailAnySDKUser.getInstance().callDownloadIcon(_mainActivity, strIconURL, strIconMD5);
			}
		});
	}
	
	/// call wechat
	private static void InitWeChatShare( final String appid, final String dialog_title ) {
	    // The params go as an Object array in the order activity, app id, dialog title, so init
	    // must already have set the activity.
	    Object[] params = { _mainActivity, appid, dialog_title };
	    MobileShareSDKWrapper.getInstance().initFunction(WECHAT, params);
	}
	
	/**
	 * The one-time share setup and the building of the message both run on the UI thread. The
	 * handler performs the share on a later main-looper pass, after this runnable finishes.
	 */
	public static void callWeChatShare( final String path, final String url, final String title,
			final String drawableName, final int nShareType, final boolean bToFriend ) {
		_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is read and set only inside this UI-thread runnable, so two requests
				// cannot both run the setup. It is set after InitWeChatShare returns, so if that
				// call throws, the next request tries again.
				if(m_bWeChatShareInit == false) {
					// The app id is read from the app's meta-data under WCHAT_KEY; the dialog text
					// is passed as it stands.
					InitWeChatShare( ApplicationAdapter.getMetaData("WCHAT_KEY"), "加载中...");
					m_bWeChatShareInit = true;
				}
				
				// what = 1 and these bundle keys must match what SnailAnySDKHandler reads. Any
				// other what is ignored there, and a misspelled key reads back as null or 0.
				Message msg = Message.obtain();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bundle.putString("url", url);
				bundle.putString("title", title);
				bundle.putString("drawableName", drawableName);
				bundle.putInt("nShareType", nShareType);
				bundle.putBoolean("bToFriend", bToFriend);
				msg.setData(bundle);
				// m_Handler uses the main looper, so handleMessage runs only after this runnable
				// returns.
				m_Handler.sendMessage(msg);
			}
		});
	
	}
}
