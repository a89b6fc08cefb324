/*
 * Checks the manual TOTP entry screen against the OTP store, which is emptied first. Two secrets
 * must be refused with their own toasts; a valid one with the SM3 algorithm then closes the
 * screen, shows the success toast and stores the account as an otpauth URI. A second screen given
 * the same account must stay open and show the already-exists toast.
 */
package com.meltera.enterprisetwo.activity.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.LoggedInUser.waitFor;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.meltera.enterprisetwo.R;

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
import unnamed.OtpDatabase;

/** A third-party TOTP account typed in by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManualInputNetAppActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Index 3 is taken to be SM3, as the URI checked later carries algorithm=SM3; idling the
     * looper lets the spinner's selection callback run before the form is sent.
     */
    private static void pickSm3(ManualInputNetAppActivity screen) {
        ((Spinner) screen.findViewById(R.id.spinner_algorithm)).setSelection(3);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call overwrites name, user and secret before pressing add, so one screen can take
     * several attempts in a row.
     */
    private static void fill(ManualInputNetAppActivity screen, String secret) {
        ((EditText) screen.findViewById(R.id.et_web_name_net_app)).setText("邮件");
        ((EditText) screen.findViewById(R.id.et_username_net_app)).setText("zhangsan");
        ((EditText) screen.findViewById(R.id.et_secret_net_app)).setText(secret);
        screen.findViewById(R.id.btn_post_net_app).performClick();
    }

    @Test
    public void refusesBadSecretsAndAddsAGoodOneOnce() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        // The OTP store is one per process, so it outlives a test.
        OtpDatabase.getInstance(app).deleteAllOtps();
        ManualInputNetAppActivity screen = Robolectric.buildActivity(ManualInputNetAppActivity.class).setup().get();

        // This secret has sixteen characters like the accepted one yet is refused as not legal, so
        // that check is about content; the ten-character one after it is refused as too short.
        fill(screen, "MZXW6YTBOI8ZXW6Y");
        assertEquals(app.getString(R.string.secret_is_not_legal), ShadowToast.getTextOfLatestToast());
        fill(screen, "MZXW6YTBOI");
        assertEquals(app.getString(R.string.secret_too_short), ShadowToast.getTextOfLatestToast());

        pickSm3(screen);
        fill(screen, "MZBT9AWTEPXTT5AW");
        // Adding runs asynchronously, so the toast is read only once the screen has started
        // finishing.
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        String qrCode = "otpauth://totp/邮件:zhangsan?secret=MZBT9AWTEPXTT5AW&algorithm=SM3&period=30";
        assertTrue(OtpDatabase.getInstance(app).hasQrCode(qrCode));

        // The same account again is refused on the device.
        ManualInputNetAppActivity again = Robolectric.buildActivity(ManualInputNetAppActivity.class).setup().get();
        pickSm3(again);
        fill(again, "MZBT9AWTEPXTT5AW");
        assertEquals(app.getString(R.string.qr_code_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
