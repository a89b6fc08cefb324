/*
 * Checks password changes made from the account page. The helper opens the account screen, follows
 * the intent that its change-password link recorded to build SetNewPasswordActivity, types the
 * three fields and submits. Server-backed cases poll for the result toast with
 * LoggedInUser.waitFor. The local validation cases assert straight after the click, because those
 * toasts are shown synchronously before any request is made.
 */
package com.meltera.enterprisetwo.activity.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.forgetpassword.SetNewPasswordActivity;
import com.meltera.enterprisetwo.net.response.LoginResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoggedInUser;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyAccountActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // Every test starts logged in with a known password, which the helper's old-password field
        // relies on.
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
    }

    /** The account page's "change password", the passwords typed and submitted. */
    private void change(String oldPassword, String newPassword, String again) {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.tv_modify_password).performClick();
        // Robolectric records the intent instead of starting the activity, so the next screen is
        // built from that intent.
        Intent intent = shadowOf(account).getNextStartedActivity();
        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.et_oldpwd)).setText(oldPassword);
        ((EditText) set.findViewById(R.id.et_psw)).setText(newPassword);
        ((EditText) set.findViewById(R.id.et_psw_again)).setText(again);
        set.findViewById(R.id.btn_sure_psw).performClick();
    }

    @Test
    public void changesPasswordWithTheOldOne() throws Exception {
        // A wrong old password is tried first; the server refuses it and leaves the password
        // unchanged, so the next call with the real old password still works.
        change("Wrong@0000", "Chg@2026pw", "Chg@2026pw");
        waitFor(() -> app.getString(R.string.oldpwd_faile).equals(ShadowToast.getTextOfLatestToast()));

        change("Zs@123456", "Chg@2026pw", "Chg@2026pw");
        // Changed, the app logs in again with the new password.
        waitFor(() -> app.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        // A separate login with the new password confirms the server stored it; an errorNumber of
        // 0 is what this test treats as success.
        LoginResponse again = LoggedInUser.login(server.server, "zhangsan", "Chg@2026pw");
        assertEquals(0, again.errorNumber);
        assertEquals("zhangsan", again.userInfo.username);
    }

    @Test
    public void localChecksStopBeforeTheServer() {
        // An empty old password is rejected locally with a fixed message before any request is
        // sent.
        change("", "Chg@2026pw", "Chg@2026pw");
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());

        // The new password and its confirmation differ by one character, so the mismatch check
        // fires before the server is reached.
        change("Zs@123456", "Chg@2026pw", "Chg@2026px");
        assertEquals(app.getString(R.string.again_psw_is_inconformity), ShadowToast.getTextOfLatestToast());
    }
}
