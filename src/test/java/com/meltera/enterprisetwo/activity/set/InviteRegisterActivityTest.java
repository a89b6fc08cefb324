/*
 * Drives the invitation flow end to end against a local test server. A QR payload is built and
 * handed to the binding screen as a scanner result. The binding screen then either opens the
 * registration screen or shows the lost-efficacy toast. The registration test fills the form and
 * polls until the stored user changes, because server replies are handled off the main thread and
 * their callbacks only run when the main looper is idled. Permissions and a subscriber ID are set
 * before each test, and the static login screen reference is cleared after each one.
 */
package com.meltera.enterprisetwo.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import testsupport.TestServer;
import unnamed.AesCipher;
import unnamed.ApiConfig;
import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InviteRegisterActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneWithSim() {
        // Granted up front so the binding and registration screens take their permitted paths
        // instead of asking for permissions, which a Robolectric test cannot answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The TelephonyManager shadow is given a subscriber ID so that code reading the SIM's
        // identity finds one during binding and registration.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
    }

    /** Registering makes a login screen of its own when none is open; it is static, kept across tests. */
    @After
    public void forgetLoginScreen() {
        // Cleared because the field is static: a screen created in one test would otherwise still
        // be there when the next test starts in the same JVM.
        LoginFragmentTwo.instance = null;
    }

    /** An invitation QR as a colleague's screen shows it: its info encrypted with its own authKey. */
    private String invitationQr(String state) throws Exception {
        // The key travels in the QR next to the ciphertext, so the app can decrypt the info field
        // with authKey; any key works as long as both use the same one.
        String key = "invite-qr-key-0001";
        // The state value picks the invitation: the server accepts invite-0001 in the first test
        // and refuses invite-9999 in the second.
        String info = "{\"state\":\"" + state + "\",\"enterpriseUuid\":\"xinghe\",\"creator\":\"lisi\",\"host\":\""
                + server.server.getBaseUrl() + "/\"}";
        return "{\"authKey\":\"" + key + "\",\"info\":\"" + new AesCipher(key).encrypt(info) + "\"}";
    }

    /** The binding screen takes the scan and has the invitation verified. */
    private BindDeviceActivity scan(String qrText) {
        // setup() runs the binding screen through create, start and resume, so its views and click
        // listeners are ready.
        BindDeviceActivity activity = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        // The scan button starts the scanner for a result; Robolectric only records that start and
        // does not open the scanner.
        activity.findViewById(R.id.first_login_btn_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same start is also recorded as a plain started activity; popping it here means the
        // later getNextStartedActivity returns the screen opened after verification, not the
        // scanner.
        shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent();
        result.putExtra("RESULT_SCAN", qrText);
        // The scanner's reply is delivered as RESULT_OK with the QR text under "RESULT_SCAN",
        // which is what makes the binding screen decrypt it and ask the server to verify it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return activity;
    }

    /**
     * Polls the condition for up to 10 seconds, idling the main looper between checks so callbacks
     * posted by background network work get to run. On timeout it returns quietly, so the
     * assertions that follow are what report the failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void aVerifiedInvitationRegistersTheUserAndLogsIn() throws Exception {
        final BindDeviceActivity bind = scan(invitationQr("invite-0001"));
        // The binding screen finishes itself once verification succeeds and it has started the
        // registration screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        Intent open = shadowOf(bind).getNextStartedActivity();
        assertEquals(InviteRegisterActivity.class.getName(), open.getComponent().getClassName());
        // The enterprise ID and host come from the decrypted QR info and are passed on as extras,
        // so the registration screen talks to the same server.
        assertEquals("xinghe", open.getStringExtra("enterpriseId"));
        assertEquals(server.server.getBaseUrl(), open.getStringExtra("host"));

        final InviteRegisterActivity activity = Robolectric.buildActivity(InviteRegisterActivity.class, open).setup().get();
        final TextView companyName = (TextView) activity.findViewById(R.id.tv_company_full_name);
        // The company name is filled in only after an asynchronous lookup on the server, so the
        // test waits for non-empty text before comparing it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return companyName.getText().length() > 0;
            }
        });
        assertEquals("星河科技有限公司", companyName.getText().toString());

        ((EditText) activity.findViewById(R.id.et_input_email)).setText("wangwu@xinghe.example");
        ((EditText) activity.findViewById(R.id.et_input_username)).setText("wangwu");
        ((EditText) activity.findViewById(R.id.et_input_psw)).setText("Ww@123456");
        ((EditText) activity.findViewById(R.id.et_input_psw_again)).setText("Ww@123456");
        // Email, username and both password fields must be set before the click, because the
        // screen sends them all to the server in one registration request.
        activity.findViewById(R.id.btn_register).performClick();
        // Registered, the new account logs in with its e-mail and the password it was given.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "wangwu".equals(IDPUser.getIDPUser(app).username);
            }
        });

        assertTrue(ShadowToast.showedToast(app.getString(R.string.invite_register_success)));
        // After registration, the enterprise ID is saved with the scan data and the global server
        // URL points at the test server.
        assertEquals("xinghe", AppPrefs.getScanData(app).enterpriseId);
        assertEquals(server.server.getBaseUrl(), ApiConfig.serverUrl);
        assertEquals("wangwu", IDPUser.getIDPUser(app).username);
    }

    @Test
    public void anUnknownInvitationIsRefused() throws Exception {
        BindDeviceActivity bind = scan(invitationQr("invite-9999"));
        waitFor(toastIs(app.getString(R.string.qr_code_lose_efficacy)));

        assertEquals(app.getString(R.string.qr_code_lose_efficacy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());
    }
}
