/*
 * A process-wide singleton whose public fields hold game and server ids, host, payment and import
 * settings, flags, the billing version, the login callback type, the locale and the account handed
 * to BlackDialogPage.
 */
package com.cyrorel.data;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;

import java.util.Locale;

public class DataCache {

	private static DataCache instance;

	public String gameId;
	public String serverId;

	public HostParams hostParams;
	public PaymentParams paymentParams;
	public ImportParams importParams;
	public ImportParams userCenterParams;

	public boolean isSandbox;
	public boolean isTestOnlinePayment;

	public BillingVersion billingVersion = BillingVersion.DEFAULT;

	public BillingLoginCallbackType billingLoginCallbackType = BillingLoginCallbackType.NORMAL;

	/**
	 * Set once when the instance is created, so a later change to the default locale shows only if
	 * this field is reassigned.
	 */
	public Locale locale = Locale.getDefault();

	public BlackDialogAccount blackDialogAccount;

	public static DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	private DataCache() {

	}

}
