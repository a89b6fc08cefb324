/*
 * Tests the per-user records kept by UserLoginAndLockManager: gesture lock type and pattern, the
 * p12 certificate record, the certificate login flag, which account holds a certificate, and a
 * single stored push message. Each test builds a new manager on the Robolectric application in
 * setUp and uses its own user names. Missing users and cleared records are checked to read back as
 * empty strings or zero rather than null. Only the push datetime reads back as null once cleared.
 */
package com.meltera.enterprisetwo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.domain.UserState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserLoginAndLockManagerTest {

    private UserLoginAndLockManager manager;

    @Before
    public void setUp() {
        manager = new UserLoginAndLockManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a record from the account uuid, p12 data and p12 password; the unbind test passes all
     * three empty.
     */
    private static AccountAndPTwelve record(String uuid, String data, String pwd) {
        AccountAndPTwelve record = new AccountAndPTwelve();
        record.setAccountUuid(uuid);
        record.setP12Data(data);
        record.setP12Pwd(pwd);
        return record;
    }

    @Test
    public void gestureAndP12AreKeptPerUser() {
        // The three-argument form stores the lock type together with the gesture.
        manager.saveGesture("alice", 1, "01258");
        manager.saveAccountAndPTwelve("alice", record("acc-a", "UDEyREFUQQ==", "enc-pwd"));
        manager.saveGesture("bob", 1, "36987");

        UserState alice = manager.getUserLock("alice");
        assertEquals(1, alice.getLockType());
        assertEquals("01258", alice.getGesture());
        AccountAndPTwelve aliceRecord = manager.getAccountAndPTwelve("alice");
        assertEquals("acc-a", aliceRecord.getAccountUuid());
        assertEquals("UDEyREFUQQ==", aliceRecord.getP12Data());
        assertEquals("enc-pwd", aliceRecord.getP12Pwd());
        assertTrue(manager.hasAccountAndPTwelve("alice"));

        // getUserState and getUserLock both read back the stored gesture, and one user's save
        // leaves another's record alone.
        assertEquals("36987", manager.getUserState("bob").getGesture());
        assertFalse(manager.hasAccountAndPTwelve("bob"));
        // A user with no p12 record gets an object with empty strings, not null.
        assertEquals("", manager.getAccountAndPTwelve("bob").getP12Data());
        // Only alice has a p12 record, so she is reported as the certificate account.
        assertEquals("alice", manager.getCertAccount());
    }

    @Test
    public void unknownUserGetsAnEmptyUnlockedRecord() {
        UserState state = manager.getUserState("nobody");
        // An unknown user reads as unlocked, with lock type 0 and an empty gesture; a null user
        // name gives an empty p12 record.
        assertEquals(0, state.getLockType());
        assertEquals("", state.getGesture());
        assertEquals("", manager.getAccountAndPTwelve(null).getP12Pwd());
        assertEquals("", manager.getCertAccount());
    }

    @Test
    public void gestureOnlySaveKeepsLockTypeAndLoginFlag() {
        manager.saveGesture("carol", 1, "0147");
        manager.setLoginType("carol", "1");

        // The two-argument form changes only the gesture: lock type 1 and login flag "1" remain.
        manager.saveGesture("carol", "2580");

        UserState state = manager.getUserState("carol");
        assertEquals(1, state.getLockType());
        assertEquals("2580", state.getGesture());
        assertEquals("1", manager.getCertLoginFlag("carol"));
    }

    @Test
    public void savingAnEmptyRecordUnbindsTheCertificate() {
        manager.saveAccountAndPTwelve("dave", record("acc-d", "data", "pwd"));
        // The empty record replaces the earlier one, so hasCertificate becomes false and the
        // certificate account goes back to "".
        manager.saveAccountAndPTwelve("dave", record("", "", ""));

        assertFalse(manager.hasCertificate("dave"));
        assertEquals("", manager.getCertAccount());
    }

    @Test
    public void onlyTheLastPushIsKeptUntilCleared() {
        manager.savePushInfo(new PushInfo(1, "first", 0, "1000"));
        // The second push replaces the first, so only "second" with datetime "2000" is read back.
        manager.savePushInfo(new PushInfo(1, "second", 0, "2000"));

        PushInfo kept = manager.getPushInfo();
        assertEquals("second", kept.getMessage());
        assertEquals("2000", kept.getDatetime());

        manager.clearPushInfo();
        // After clearing, getPushInfo still returns an object, but its datetime is null.
        assertNull(manager.getPushInfo().getDatetime());
    }
}
