/*
 * Shows a notice for the account held in DataCache.blackDialogAccount and, unless the user acts
 * within three seconds, closes the activity and reports a login for that account through the
 * import billing callback. onCreate fills the texts from that account: guest-type ("type.random")
 * accounts get an upgrade prompt, others get their name. onResume starts the three-second timer
 * and onPause cancels it, so the timer runs only while the page is visible. A tap on the button
 * cancels nothing by itself but forwards to a binding or login-change page chosen by account type.
 */
package com.cyrorel.page.abroad;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginAdapterPage;
import com.cyrorel.login.LoginStartPage;
import com.cyrorel.session.base.BillingEncode;
import com.cyrorel.util.Res;

public class BlackDialogPage extends AbstractDialogPage implements OnClickListener {
	
	/**
	 * Views found in onCreate; their texts are first set to the "change" wording and may be
	 * replaced by the "update" wording or the account name.
	 */
	private TextView text1;
	private TextView text2;
	private ImageView buttonImage;
	private TextView buttonText;
	private View button;
	
	/**
	 * Created in onResume, so onPause relies on onResume having run first.
	 */
	private Handler handler;
	/**
	 * Read once in onCreate and used by onClick and waitingRunnable; its account field must be
	 * non-null, since its type is read without a check.
	 */
	private BlackDialogAccount tempAccount;
	
	@Override
	public int createLayoutId() {
		return Res.getLayoutId("black_dialog_activity");
	}
	
	@Override
	public LayoutParams getLayoutParams() {
		// The dialog keeps a 16:9 shape sized to 60% of the long screen side. Portrait with height
		// 1920 gives h 1152 and w 648; landscape with width 1920 gives w 1152 and h 648. Any other
		// orientation keeps WRAP_CONTENT for both.
		int orientation = getContext().getResources().getConfiguration().orientation;
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;
		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			w = (int) (0.6 * height * 9 / 16);
			h = (int) (0.6 * height);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			w = (int) (0.6 * width);
			h = (int) (0.6 * width * 9 / 16);
		}
		return new ViewGroup.LayoutParams(w, h);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		text1 = (TextView) findViewById(Res.getViewId("black_dialog_text1"));
		text1.setText(Res.getString("black_dialog_change_text1"));
		
		text2 = (TextView) findViewById(Res.getViewId("black_dialog_text2"));
		text2.setText(Res.getString("black_dialog_change_text2"));
		
		buttonImage = (ImageView) findViewById(Res.getViewId("black_dialog_button_image"));
		buttonText = (TextView) findViewById(Res.getViewId("black_dialog_button_text"));
		buttonText.setText(Res.getString("black_dialog_button_change"));
		
		button = findViewById(Res.getViewId("black_dialog_button"));
		button.setOnClickListener(this);
		
		// Guest accounts switch every text and the button image to the "update" wording. Other
		// accounts show the user name in text1, falling back to the raw account string when the
		// name is null.
		tempAccount = DataCache.getInstance().blackDialogAccount;
		if (tempAccount.account.getType().equals("type.random")) {
			text1.setText(Res.getString("black_dialog_update_text1"));
			text2.setText(Res.getString("black_dialog_update_text2"));
			
			buttonImage.setImageResource(Res.getDrawableId("black_dialog_update"));
			buttonText.setText(Res.getString("black_dialog_button_update"));
		} else {
			if (tempAccount.userName != null) {
				text1.setText(tempAccount.userName);
			} else {
				text1.setText(tempAccount.account.getAccount());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting on the main looper lets the runnable finish the activity from the UI thread.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(waitingRunnable, 3000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending runnable stops an auto-login from firing while the page is paused
		// or after the user has navigated away.
		handler.removeCallbacks(waitingRunnable);
	}

	@Override
	public void onClick(View view) {
		// Guest accounts go to binding. Kakao accounts go to LoginStartPage. Every other type goes
		// to LoginAdapterPage. Both login pages receive their own STATE_LOGIN_CHANGE value under
		// their own STATE key.
		if (tempAccount.account.getType().equals("type.random")) {
			getPageManager().forward(BindAccountPage.class, false);
		} else if (tempAccount.account.getType().equals("type.kakao")) {
			Bundle args = new Bundle();
			args.putInt(LoginStartPage.STATE, LoginStartPage.STATE_LOGIN_CHANGE);
			getPageManager().forward(LoginStartPage.class, args, false);
		} else {
			Bundle args = new Bundle();
			args.putInt(LoginAdapterPage.STATE, LoginAdapterPage.STATE_LOGIN_CHANGE);
			getPageManager().forward(LoginAdapterPage.class, args, false);
		}
	}
	
	/**
	 * Finishes the activity first and then reports result code 1 with "action.login". The argument
	 * list depends on how the account logged in. With both userId and token present it is a
	 * third-party login: type, name, id and token, plus tokenBusiness for Facebook, secret for VK
	 * and Twitter, or the thumbnail and profile image paths for Kakao.
	 */
	protected Runnable waitingRunnable = new Runnable() {
		@Override
		public void run() {
			getActivity().finish();
			
			if (tempAccount.userId != null && tempAccount.token != null) {
				String action = "action.login";
				String type = tempAccount.account.getType();
				if (type.equals("type.facebook")) {
					// Facebook登录
					String[] args = new String[]{ 
						type, 
						tempAccount.userName,
						tempAccount.userId, 
						tempAccount.token, 
						tempAccount.tokenBusiness};
					DataCache.getInstance().importParams.billingCallback.onCallback(1,
							action, args);
				} else if (type.equals("type.vk")) {
					// VK登录
					String[] args = new String[]{ 
						type, 
						tempAccount.userName,
						tempAccount.userId, 
						tempAccount.token, 
						tempAccount.secret};
					DataCache.getInstance().importParams.billingCallback.onCallback(1,
							action, args);
				} else if (type.equals("type.twitter")) {
					// Twitter登录
					String[] args = new String[]{ 
						type, 
						tempAccount.userName,
						tempAccount.userId, 
						tempAccount.token, 
						tempAccount.secret};
					DataCache.getInstance().importParams.billingCallback.onCallback(1,
							action, args);
				} else if (type.equals("type.kakao")) {
					// KAKAO登录
					String[] args = new String[]{ 
						type, 
						tempAccount.userName,
						tempAccount.userId, 
						tempAccount.token, 
						tempAccount.thumbnailImagePath, 
						tempAccount.profileImagePath};
					DataCache.getInstance().importParams.billingCallback.onCallback(1,
							action, args);
				} else {
					String[] args = new String[]{ 
						type, 
						tempAccount.userName,
						tempAccount.userId, 
						tempAccount.token};
					DataCache.getInstance().importParams.billingCallback.onCallback(1,
							action, args);
				}
			} else {
				// Without a third-party id and token, the password account is reported. The
				// password is sent as entered for NORMAL, or as its MD5 for PWD_MD5; with any
				// other callback type, args stays null and null is passed.
				String action = "action.login";
				String[] args = null;
				if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
					// 以明文形式返回密码
					args = new String[] { 
							tempAccount.account.getType(), 
							tempAccount.account.getAccount(),
							tempAccount.account.getPwd(), 
							tempAccount.isRegister };
				} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
					// 以MD5加密形式返回密码
					args = new String[] { 
							tempAccount.account.getType(), 
							tempAccount.account.getAccount(),
							BillingEncode.MD5(tempAccount.account.getPwd()), 
							tempAccount.isRegister};
				}
				DataCache.getInstance().importParams.billingCallback.onCallback(1,
						action, args);
			}
		}
	};

}
