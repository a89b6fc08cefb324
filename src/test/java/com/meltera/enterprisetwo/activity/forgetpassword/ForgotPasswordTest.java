/*
 * Walks the forgotten-password path from the login screen through account verification and a new
 * password to a logged-in session, against a TestServer. Each screen is built by hand from the
 * Intent the previous one started, because Robolectric records started activities without
 * launching them. The phone-state permission and a subscriber id are set before any screen opens.
 * A second test checks that an account that is neither a phone number nor an email is refused
 * before any code is sent.
 */
package com.meltera.enterprisetwo.activity.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;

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

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ForgotPasswordTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** From the login screen's "forgot password": phone and SMS code, a new password, then logged in with it. */
    @Test
    public void resetsWithSmsCodeAndLogsInWithTheNewPassword() throws Exception {
        LoggedInUser.bind(server.server, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        // The login activity is opened in its Login mode. Idling the looper lets the work it
        // posted during setup run before the click.
        Intent open = new Intent(app, AccountActivity.class).putExtra("open_type", AccountActivity.OpenType.Login);
        final AccountActivity login = Robolectric.buildActivity(AccountActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.login_psw_question).performClick();
        Intent verifyIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), verifyIntent.getComponent().getClassName());

        final VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, verifyIntent).setup().get();
        ((EditText) verify.findViewById(R.id.et_account_verify)).setText("13800000001");
        verify.findViewById(R.id.tv_get_verify_code).performClick();
        // Waits until the server holds a code for the number and the get-code button has stopped
        // being clickable, which it is not while its countdown runs.
        waitFor(() -> server.server.lastSmsCode("13800000001") != null && !verify.findViewById(R.id.tv_get_verify_code).isClickable());
        String code = server.server.lastSmsCode("zhangsan");
        ((EditText) verify.findViewById(R.id.et_code_verify)).setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.btn_next_verify).performClick();
        waitFor(() -> app.getString(R.string.verify_error).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.et_code_verify)).setText(code);
        verify.findViewById(R.id.btn_next_verify).performClick();
        // Verification ends by finishing this screen and starting SetNewPasswordActivity, whose
        // Intent is then taken from the shadow.
        waitFor(() -> verify.isFinishing());
        Intent setIntent = shadowOf(verify).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), setIntent.getComponent().getClassName());

        final SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, setIntent).setup().get();
        ((EditText) set.findViewById(R.id.et_psw)).setText("New@2026pw");
        ((EditText) set.findViewById(R.id.et_psw_again)).setText("New@2026pw");
        set.findViewById(R.id.btn_sure_psw).performClick();
        // Saving the new password closes both the password screen and the original login screen.
        // The login screen is the one that starts the main activity, as checked below.
        waitFor(() -> set.isFinishing() && login.isFinishing());

        assertEquals("zhangsan", IDPUser.getIDPUser(app).username);
        assertNotEquals(null, AccessTokenDto.getAccessTokenDto(app).accessToken);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The account must be an email or an 11-digit phone number before a code is sent. */
    @Test
    public void accountMustBePhoneOrEmail() throws Exception {
        LoggedInUser.bind(server.server, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class).setup().get();

        ((EditText) verify.findViewById(R.id.et_account_verify)).setText("zhangsan");
        // A plain user name fails the account check inside the activity itself. The toast is
        // therefore already showing without any wait, and the server records no code.
        verify.findViewById(R.id.tv_get_verify_code).performClick();

        assertEquals(app.getString(R.string.username_no_lawful), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.server.lastSmsCode("zhangsan"));
    }
}
