package com.melsadex.join.homed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The accounts that signed in on the phone, as the login screen and the push handling use them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordTest {

    @Test
    public void accountsAreKeptByUserIdInTheOrderTheySignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        dbHelper db = dbHelper.getInstance(app);
        db.saveAccount(new AccountRecord("alice", 50001L, "pw1", "0000-00-00", "3", "http://x/a.jpg", 3, 1, 3));
        db.saveAccount(new AccountRecord("bob", "50002", "", "0000-00-00", "4", "", 3, 1, 0));

        List<AccountRecord> accounts = db.getAccounts();
        assertEquals(2, accounts.size());
        assertEquals("bob", accounts.get(accounts.size() - 1).getAccount());

        // the push handler marks a forced logout; the record keeps its place
        AccountRecord alice = db.getAccount("50001");
        assertEquals("pw1", alice.getPassword());
        alice.setLoginStatus(0);
        alice.setToken("");
        db.updateAccount(alice);
        assertEquals(0, db.findAccount(50001L).getLoginStatus());
        assertEquals("alice", db.getAccounts().get(0).getAccount());

        // signing in again moves the account to the end
        db.deleteAccount(50001L);
        assertNull(db.queryAccount("50001"));
        db.saveAccount(new AccountRecord("alice", 50001L, "pw1", "0000-00-00", "3", "", 3, 1, 3));
        accounts = db.getAccounts();
        assertEquals("alice", accounts.get(accounts.size() - 1).getAccount());
        assertEquals(1, accounts.get(accounts.size() - 1).getLoginStatus());
    }
}
