/*
 * Checks AccountManager's remembered-account store directly. Accounts go in through setAccount and
 * setRandomAccount and come back through getAccountList, getCurrentAccount and getRandomAccount.
 * Calling initAccountManager again reloads them as a new start of the app would. The list is kept
 * encrypted with AccountAes under the key "account" in the app's ".Billing" shared preferences. A
 * copy on external storage restores the list when those preferences are emptied. The single test
 * runs in steps that build on each other, so their order matters.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountAes;
import com.cyrorel.data.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Unlike BillingPages.account, the type is passed in; the test passes an empty one to see
     * which type AccountManager fills in.
     */
    private static Account account(String type, String name, String pwd) {
        Account account = new Account();
        account.setType(type);
        account.setAccount(name);
        account.setPwd(pwd);
        return account;
    }

    /**
     * Flattens the remembered list to type:name strings in the list's order, so one assertion
     * checks order, types and names together.
     */
    private static List<String> remembered() {
        List<String> names = new ArrayList<>();
        for (Account account : AccountManager.getAccountList().getAll()) {
            names.add(account.getType() + ":" + account.getAccount());
        }
        return names;
    }

    @Test
    public void accountsAreRememberedEncryptedAndMirroredToStorage() throws Exception {
        // External storage has to be mounted for the copy that the later steps fall back on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Opens the same preferences file AccountManager writes, to read the raw stored text.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".Billing", Context.MODE_PRIVATE);
        AccountManager.initAccountManager(app);
        AccountManager.clearCurrentAccount();
        assertTrue(remembered().isEmpty());

        // the latest account comes first; an untyped account is a common one, or keeps the type it was remembered with
        AccountManager.setAccount(account("", "alice01", "pw1"));
        AccountManager.setAccount(account("", "bob0001", "pw2"));
        AccountManager.setRandomAccount(account("", "guest01", "pw3"));
        AccountManager.setRandomAccount(account("", "guest02", "pw4"));
        AccountManager.setAccount(account("", "GUEST02", "pw5"));
        // Trace: alice01 and bob0001 come in as common. guest02 replaces guest01 as the random
        // account. The untyped GUEST02 then matches guest02 regardless of case, keeps type.random
        // and moves to the front, leaving three entries.
        assertEquals("[type.random:GUEST02, type.common:bob0001, type.common:alice01]", remembered().toString());
        // The current account is the one set last, with its newest password pw5.
        assertEquals("pw5", AccountManager.getCurrentAccount().getPwd());
        assertEquals("GUEST02", AccountManager.getRandomAccount().getAccount());

        // stored only encrypted, and read back by a new start
        String stored = prefs.getString("account", "");
        assertFalse(stored.contains("alice01"));
        assertTrue(AccountAes.decrypt(stored).contains("alice01"));
        // Removal matches the name regardless of case and needs no password.
        AccountManager.removeAccount(account("", "BOB0001", null));
        AccountManager.initAccountManager(app);
        assertEquals("[type.random:GUEST02, type.common:alice01]", remembered().toString());
        // The current account survives the reload along with the list.
        assertEquals("GUEST02", AccountManager.getCurrentAccount().getAccount());

        // logging out forgets the current account but not the list
        AccountManager.clearCurrentAccount();
        AccountManager.initAccountManager(app);
        assertNull(AccountManager.getCurrentAccount());
        // The two are GUEST02 and alice01.
        assertEquals(2, AccountManager.getAccountList().length());

        // the storage copy brings the list back after the app's data is cleared, with legacy numeric types mapped
        prefs.edit().clear().commit();
        AccountManager.initAccountManager(app);
        assertEquals("[type.random:GUEST02, type.common:alice01]", remembered().toString());
        // Reading the storage copy also writes the list back into the preferences.
        assertFalse(prefs.getString("account", "").isEmpty());
        // A list stored with the numeric type "2" reads back as type.facebook.
        prefs.edit().clear().putString("account", AccountAes.encrypt("[{\"type\":\"2\",\"account\":\"fb\"}]")).commit();
        AccountManager.initAccountManager(app);
        assertEquals("[type.facebook:fb]", remembered().toString());

        // without external storage there is no copy to fall back on
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        prefs.edit().clear().commit();
        AccountManager.initAccountManager(app);
        assertTrue(remembered().isEmpty());
    }
}
