/*
 * Tests the master-password screen of AccountActivity, which is opened through
 * AccountActivity.launch from a plain caller activity. A helper types a password and presses
 * confirm. With a logged-in account stored in preferences, a too-simple password is refused with a
 * toast and a strong one is saved under "masterPassword" before the activity finishes. With no
 * stored account the screen reports an expired login and saves nothing.
 */
package com.meltera.enterprisetwo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.domain.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.MasterPasswordStorage;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MasterPasswordSettingFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Application shared by both tests for strings and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent built by launch is taken from the caller's started intents and used to build the
     * real activity; idling the main looper runs posted work so the form's views exist before
     * submit looks them up.
     */
    private AccountActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity.launch(caller, AccountActivity.OpenType.MasterPassword, null);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void submit(AccountActivity activity, String masterPassword) {
        ((EditText) activity.findViewById(R.id.master_psw_et_master_psw)).setText(masterPassword);
        activity.findViewById(R.id.master_psw_btn_confirm).performClick();
    }

    @Test
    public void setsMasterPasswordForTheStoredAccount() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        // commit writes synchronously, so the username and password are in User's preferences
        // before the screen opens; the second test skips this step and gets the expired-login
        // toast instead.
        User.getUserSp(app).edit().putString("username_key", "zhangsan").putString("password_key", "Zs@123456").commit();
        final AccountActivity activity = open();

        submit(activity, "123456");
        // The weak password only raises a toast; the activity stays open, so the second submit
        // reuses it.
        assertEquals(app.getString(R.string.master_psw_too_simple), ShadowToast.getTextOfLatestToast());
        submit(activity, "Mp@2026xyz");
        // Finishing is the sign that the save is done, polled because it does not happen within
        // the click.
        waitFor(() -> activity.isFinishing());

        assertTrue(MasterPasswordStorage.getPreferences(app).contains("masterPassword"));
    }

    @Test
    public void withoutStoredAccountTheLoginHasExpired() {
        AccountActivity activity = open();
        submit(activity, "Mp@2026xyz");

        assertEquals(app.getString(R.string.login_expire), ShadowToast.getTextOfLatestToast());
        assertFalse(MasterPasswordStorage.getPreferences(app).contains("masterPassword"));
    }
}
