/*
 * Checks the login path for a company whose VPN settings allow SMS login only. open binds the
 * device, stores a certificate owner and the SMS-only settings, and prepares phone permissions and
 * a subscriber id. It then lets AccountActivity's login launch pick the screen and builds the
 * SMSLoginActivity it started. logIn types an account, requests a code, reads that code back from
 * the test server and submits it. One test expects a stored token and a started main screen; the
 * other uses an account that is not the certificate owner and expects the mismatch toast, no
 * token, and the screen left open.
 */
package com.meltera.enterprisetwo.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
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
import org.robolectric.shadows.ShadowToast;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.VpnConfigStore;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SMSLoginActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Robolectric's application is the Context for every stored setting, so open's writes land
     * where the activities read them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A company whose VPN certificate allows SMS login only: the login screen opens SMSLoginActivity. */
    private SMSLoginActivity open() throws Exception {
        LoggedInUser.bind(server.server, app);
        // The stored user is the certificate's owner; anotherUserIsRefused logs in with a
        // different account against this record.
        IDPUser owner = new IDPUser();
        owner.userId = "10001";
        owner.username = "zhangsan";
        IDPUser.storeIDPUserInfo(app, owner);
        // Vendor, login type and a true certificate status together make AccountActivity choose
        // SMSLoginActivity; changing any of them is expected to break the class-name assertion
        // below.
        VpnConfigStore.saveVendor(app, "SPG");
        VpnConfigStore.saveLoginType(app, "U_SMS");
        AppPreferences.putBoolean(app, "SPG_Cert_Status", true);
        // Permissions and the telephony subscriber id are set before any activity is built, so
        // that state is already in place when the login screens start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // AccountActivity makes the routing decision; the assertion pins that it started
        // SMSLoginActivity, which is then built from that same intent.
        AccountActivity.launch(caller, AccountActivity.OpenType.Login, null);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(SMSLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SMSLoginActivity.class, started).setup().get();
    }

    private void logIn(SMSLoginActivity activity, String username) throws Exception {
        ((EditText) activity.findViewById(R.id.sms_login_account)).setText(username);
        // Requesting a code is asynchronous; polling lastSmsCode waits until the server has
        // recorded the SMS for this account.
        activity.findViewById(R.id.sms_login_tv_get_verify_code).performClick();
        waitFor(() -> server.server.lastSmsCode(username) != null);
        ((EditText) activity.findViewById(R.id.sms_login_et_code_verify)).setText(server.server.lastSmsCode(username));
        // The code typed before this click is whatever the server last issued for the account, so
        // no code is hard-coded; this view acts as the submit button.
        activity.findViewById(R.id.sms_login_tv_account_psw_login).performClick();
    }

    @Test
    public void smsOnlyCompanyLogsInWithCode() throws Exception {
        final SMSLoginActivity activity = open();
        logIn(activity, "zhangsan");
        // A successful login finishes the screen; after that, a token must be stored and the main
        // screen must be the next started activity.
        waitFor(() -> activity.isFinishing());

        assertNotNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Only the certificate's owner may log in on this device. */
    @Test
    public void anotherUserIsRefused() throws Exception {
        final SMSLoginActivity activity = open();
        logIn(activity, "lisi");
        // The refusal shows the account-mismatch toast, and the poll waits for exactly that text.
        waitFor(() -> "登录账号与使用证书账号不一致".equals(ShadowToast.getTextOfLatestToast()));

        // After the refusal, no token is stored and the screen stays open.
        assertNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        assertFalse(activity.isFinishing());
    }
}
