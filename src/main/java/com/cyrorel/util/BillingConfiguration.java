package com.cyrorel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrorel.utils.BaseConfiguration;

/**
 * Getters return "", 0 or false when a key is absent.
 */
public class BillingConfiguration extends BaseConfiguration {
	
	public BillingConfiguration(Context context) {
		super(context);
	}
	
	@Override
	protected SharedPreferences getSharedPreferences(Context context) {
		// Kept in its own private preferences file, named after the package plus ".Billing".
		return context.getSharedPreferences(context.getPackageName()+".Billing",
				Context.MODE_PRIVATE);
	}
	
	/**
	 * @return the uuid
	 */
	public String getUUID() {
		return getString("uuid", "");
	}

	/**
	 * @param _uuid the uuid to set
	 */
	public void setUUID(String _uuid) {
		putString("uuid", _uuid,true);
	}
	
	/**
	 * @return the account
	 */
	public String getAccount() {
		return getString("account", "");
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		putString("account", account,true);
	}
	
	public String getCurrentAccount() {
		return getString("currentAccount", "");
	}
	
	public void setCurrentAccount(String account) {
		putString("currentAccount", account,true);
	}
	
	/**
	 * @return the float X
	 */
	public int getFloatX() {
		// Both coordinates default to 0 when no position was saved.
		return getInt("float_x", 0);
	}
	
	/**
	 * @return the float Y
	 */
	public int getFloatY() {
		return getInt("float_y", 0);
	}

	/**
	 * @param x the float X to set
	 * @param y the float Y to set
	 */
	public void setFloatPlace(int x, int y) {
		// x and y are written as two separate entries.
		putInt("float_x", x,true);
		putInt("float_y", y,true);
	}

	public boolean getFloatHide() {
		return getBoolean("float_hide", false);
	}
	
	public void setFloatHide(boolean isHide) {
		putBoolean("float_hide", isHide,true);
	}
	
	/**
	 * Stored under the key "aidArray". Renaming the key would lose values already saved.
	 */
	public String getSendAd() {
		return getString("aidArray", "");
	}
	
	public void setSendAd(String sendAd) {
		putString("aidArray", sendAd,true);
	}
}
