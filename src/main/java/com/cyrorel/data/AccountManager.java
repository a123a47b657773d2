/*
 * Keeps the saved account list and the current account in static fields and stores both as
 * encrypted strings. initAccountManager must run before any method that reads the list or writes,
 * because it creates the configuration that every write uses and it fills the list. It reconciles
 * the stored list between the configuration and an AccountFile, decrypts the list and the current
 * account, and rewrites legacy type codes. The set and remove methods build or change a list,
 * replace the static field and persist it through saveAll, and setting or clearing the current
 * account also resets the login session id.
 */
package com.cyrorel.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyrorel.session.base.LoginHttpApp;
import com.cyrorel.util.BillingConfiguration;

import java.util.Iterator;

public class AccountManager {

	/**
	 * Because the cap is Integer.MAX_VALUE, the trim branches below run only once a list holds
	 * that many entries.
	 */
	private static final int SAVE_MAX = Integer.MAX_VALUE;

	private static Account currentAccount;
	private static AccountList accountList;
	private static BillingConfiguration configuration;

	public static void initAccountManager(Context context) {
		configuration = new BillingConfiguration(context);

		AccountFile accountFile = new AccountFile();
		String account = configuration.getAccount();
		// The configuration copy wins when it is non-empty and is mirrored into the file;
		// otherwise the file copy, if any, is copied back into the configuration.
		if (TextUtils.isEmpty(account)) {
			account = accountFile.getAccount();
			if (!TextUtils.isEmpty(account)) {
				configuration.setAccount(account);
			}
		} else {
			accountFile.setAccount(account);
		}

		// Starting from an empty list means a missing or undecryptable store still leaves a
		// non-null list, because decrypt and parse failures are swallowed.
		accountList = new AccountList();
		try {
			if (!TextUtils.isEmpty(account)) {
				accountList = new AccountList(AccountAes.decrypt(account));
			}
		} catch (Exception e) {
		}

		try {
			// An empty stored value or a failure leaves currentAccount as it was before this call.
			String currentAccountString = configuration.getCurrentAccount();
			if (!TextUtils.isEmpty(currentAccountString)) {
				currentAccount = new Account(AccountAes.decrypt(currentAccountString));
			}
		} catch (Exception e) {
		}

		// The type rewrite happens in memory only and is saved only by a later write.
		for (Account accountTemp : accountList.getAll()) {
			update(accountTemp);
		}
		if (currentAccount != null) {
			update(currentAccount);
		}
	}

	// maps legacy numeric account types to named types
	private static void update(Account account) {
		// Other codes and types that are already named are left as they are; for example "11"
		// becomes "type.google".
		if (account.getType().equals("0")) {
			account.setType("type.common");
		} else if (account.getType().equals("1")) {
			account.setType("type.random");
		} else if (account.getType().equals("2")) {
			account.setType("type.facebook");
		} else if (account.getType().equals("11")) {
			account.setType("type.google");
		} else if (account.getType().equals("12")) {
			account.setType("type.amazon");
		}
	}

	public static Account getCurrentAccount() {
		return currentAccount;
	}

	/**
	 * The account's toString output is what gets encrypted and stored, and LoginHttpApp.sessionId
	 * is cleared so no id from the previous account stays set.
	 */
	public static void setCurrentAccount(Account account) {
		currentAccount = account;
		LoginHttpApp.sessionId = null;
		String accountJsonString = AccountAes.encrypt(account.toString());
		configuration.setCurrentAccount(accountJsonString);
	}

	public static void clearCurrentAccount() {
		currentAccount = null;
		LoginHttpApp.sessionId = null;
		// An empty string is what initAccountManager treats as no current account.
		configuration.setCurrentAccount("");
	}

	public static AccountList getAccountList() {
		return accountList;
	}

	/**
	 * Entries are matched by name, ignoring case, and all matches are dropped; the last match is
	 * kept so its type can be inherited. For example, saving "Bob" with an empty type over a saved
	 * "bob" of type.google gives a list headed by "Bob" with type.google.
	 */
	public static void setAccount(Account account) {
		AccountList accountListTemp = getAccountList();
		AccountList accountListSave = new AccountList();
		Account accountTemp = null;
		for (Account savedAccount : accountListTemp.getAll()) {
			if (!savedAccount.getAccount().equalsIgnoreCase(account.getAccount())) {
				accountListSave.add(savedAccount);
			} else {
				accountTemp = savedAccount;
			}
		}

		if (account.getType().length() == 0) {
			if (accountTemp != null) {
				account.setType(accountTemp.getType());
			} else {
				account.setType("type.common");
			}
		}

		// The account becomes current before the list is saved, and it always ends up first in the
		// list.
		setCurrentAccount(account);
		accountListSave.addFirst(account);
		// The scan runs from the end and removes only the last entry that is not random, so random
		// accounts are never trimmed.
		if (accountListSave.length() >= SAVE_MAX) {
			for (int i = accountListSave.length() - 1; i >= 0; i--) {
				Account oldAccount = accountListSave.getAll().get(i);
				if (!oldAccount.getType().equals("type.random")) {
					accountListSave.remove(oldAccount);
					break;
				}
			}
		}
		accountList = accountListSave;
		saveAll(accountListSave);
	}

	/**
	 * Returns the first random-typed entry in list order, or null if there is none.
	 */
	public static Account getRandomAccount() {
		Account result = null;
		AccountList accountListTemp = getAccountList();
		for (Account account : accountListTemp.getAll()) {
			if (account.getType().equals("type.random")) {
				result = account;
				break;
			}
		}

		return result;
	}

	/**
	 * At most one random account is kept: every existing random entry is dropped and the new one
	 * goes first.
	 */
	public static void setRandomAccount(Account account) {
		account.setType("type.random");
		setCurrentAccount(account);
		AccountList accountListTemp = getAccountList();
		AccountList accountListSave = new AccountList();
		for (Account savedAccount : accountListTemp.getAll()) {
			if (!savedAccount.getType().equals("type.random")) {
				accountListSave.add(savedAccount);
			}
		}

		accountListSave.addFirst(account);
		if (accountListSave.length() >= SAVE_MAX) {
			for (int i = accountListSave.length() - 1; i >= 0; i--) {
				Account oldAccount = accountListSave.getAll().get(i);
				if (!oldAccount.getType().equals("type.random")) {
					accountListSave.remove(oldAccount);
					break;
				}
			}
		}
		accountList = accountListSave;
		saveAll(accountListSave);
	}

	/**
	 * Mutates the existing list: its first entry, whatever it is, is dropped and the account, now
	 * typed type.common, takes its place.
	 */
	public static void setBindAccount(Account account) {
		account.setType("type.common");
		setCurrentAccount(account);
		accountList = getAccountList();
		accountList.removeFirst();
		accountList.addFirst(account);
		saveAll(accountList);
	}

	/**
	 * Removes every entry whose name matches, ignoring case; the current account is left
	 * unchanged.
	 */
	public static void removeAccount(Account account) {
		AccountList accountListTemp = getAccountList();
		AccountList accountListSave = new AccountList();
		for (Account savedAccount : accountListTemp.getAll()) {
			if (!savedAccount.getAccount().equalsIgnoreCase(account.getAccount())) {
				accountListSave.add(savedAccount);
			}
		}

		accountList = accountListSave;
		saveAll(accountListSave);
	}

	/**
	 * The same encrypted string goes to both the configuration and the AccountFile, so
	 * initAccountManager can recover the list from either one.
	 */
	private static void saveAll(AccountList accountList) {
		String accountJsonString = AccountAes.encrypt(accountList.toString());
		configuration.setAccount(accountJsonString);
		AccountFile accountFile = new AccountFile();
		accountFile.setAccount(accountJsonString);
	}

}
