/*
 * Drives the fingerprint lock screen under Robolectric against a TestServer with a logged-in user.
 * It covers three ways out of the screen: a fingerprint read by the shadow sensor, the login
 * password typed into a dialog, and an SMS code when the certificate status flag and the VPN
 * vendor are set. Each test logs in first, then stores the lock state and preferences the screen
 * reads, and only then builds the activity, because the activity reads them while it is set up.
 * Success is judged by the activity finishing and, where checked, by the "unlock_time" preference
 * being rewritten from 0 to the current time.
 */
package com.meltera.enterprisetwo.activity.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.VpnConfigStore;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnlockByFingerPrintActivityTest {

    /**
     * A JUnit rule field is created again for each test, so every test logs in against its own
     * server. server.server is what the tests ask for the SMS codes it sent.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void anUnknownFingerKeepsTheScreenAndAnEnrolledOneUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        // Saves lock type 2 with an empty pattern for the logged-in user before the screen is
        // built.
        new UserLoginAndLockManager(app).saveGesture(userId, 2, "");
        // The shadow reports hardware as present and one fingerprint as enrolled, so the screen
        // has a sensor to listen on.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Zeroing the unlock time lets the final assertion prove that the time was rewritten: it
        // must end up within 60000 ms of now.
        AppPreferences.putLong(app, "unlock_time", 0L);
        BaseSecurityActivity.clearSecurityLock();

        UnlockByFingerPrintActivity activity = Robolectric.buildActivity(UnlockByFingerPrintActivity.class).setup().get();
        assertEquals("- 星河科技有限公司 -", ((TextView) activity.findViewById(R.id.tv_company_long_name)).getText().toString());
        // Clicking the finger image starts authentication. The shadow's fail and succeed calls
        // below answer it, and idling the main looper delivers each callback before the asserts
        // run.
        activity.findViewById(R.id.img_finger).performClick();

        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        // A failed read leaves the screen open, shows a toast and keeps the instruction text
        // unchanged.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.fingerprint_not_recognized), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.tv_unlock_finger),
                ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());

        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The lock flag cleared before the screen started is set by the successful read.
        assertTrue(BaseSecurityActivity.isSecurityLocked());
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong(app, "unlock_time") < 60000);
    }

    /** The login password instead of a finger: the unlock time is renewed, so the lock screen does not come back at once. */
    @Test
    public void theLoginPasswordUnlocksAndRenewsTheUnlockTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        new UserLoginAndLockManager(app).saveGesture(userId, 2, "");
        AppPreferences.putLong(app, "unlock_time", 0L);
        // With the certificate status false, the logout-unlock link opens the password dialog, not
        // the SMS-code dialog used in the last test.
        AppPreferences.putBoolean(app, "SPG_Cert_Status", false);
        final UnlockByFingerPrintActivity activity = Robolectric.buildActivity(UnlockByFingerPrintActivity.class).setup().get();

        activity.findViewById(R.id.tv_logout_unlock_finger).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((EditText) dialog.findViewById(R.id.authenticate_et_password)).setText("Zs@123456");
        dialog.findViewById(R.id.tv_sure_authenticate_dialog).performClick();
        // The server checks the password on another thread, so the test waits for the activity to
        // finish instead of asserting at once.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong(app, "unlock_time") < 60000);
    }

    @Test
    public void withTheSpgCertificateTheSmsCodeSentToThePhoneUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        VpnConfigStore.saveVendor(app, "SPG");
        AppPreferences.putBoolean(app, "SPG_Cert_Status", true);
        final UnlockByFingerPrintActivity activity = Robolectric.buildActivity(UnlockByFingerPrintActivity.class).setup().get();

        activity.findViewById(R.id.tv_logout_unlock_finger).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        dialog.findViewById(R.id.tv_tel_code_get_code).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.server.lastSmsCode("zhangsan") != null;
            }
        });
        EditText code = (EditText) dialog.findViewById(R.id.ed_tel_code_verify);
        // Types whichever of two fixed codes differs from the one the server sent, so this first
        // attempt is always wrong. If the sent code is 000000 it types 111111, otherwise it types
        // 000000.
        code.setText("000000".equals(server.server.lastSmsCode("zhangsan")) ? "111111" : "000000");
        dialog.findViewById(R.id.but_tel_code_ok).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The refused code produces a toast while the screen stays open; the same dialog then
        // takes the real code.
        assertFalse(activity.isFinishing());

        code.setText(server.server.lastSmsCode("zhangsan"));
        dialog.findViewById(R.id.but_tel_code_ok).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
