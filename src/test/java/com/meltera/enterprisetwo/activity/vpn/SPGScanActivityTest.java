/*
 * Follows one SPG-type company from the bind screen to a logged-in main screen. The company QR
 * makes the bind screen start SPGScanActivity, and a scanned certificate QR makes that screen
 * fetch the certificate and then the company. The test then waits until the SMS login screen is
 * started, requests a code, reads it back from the server, submits it, and checks that an access
 * token is stored and the main screen opens. The server's lastSmsCode supplies the code that a
 * phone would otherwise receive.
 */
package com.meltera.enterprisetwo.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.SMSLoginActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.TestServer;

/**
 * A company behind an SPG VPN: its QR opens the SPG screen, the scanned certificate QR fetches the
 * user's certificate, the company is then fetched and bound, and its owner logs in by SMS code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SPGScanActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void certificateThenCompanyThenSmsLogin() throws Exception {
        // All four permissions are granted up front so neither the bind screen nor the scanner
        // waits on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        bind.findViewById(R.id.first_login_btn_scan).performClick();
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SCAN", server.server.vpnCompanyQrText("SPG")));
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(SPGScanActivity.class.getName(), next.getComponent().getClassName());

        // Built from the forwarded intent so the company's extras reach the SPG screen.
        final SPGScanActivity spg = Robolectric.buildActivity(SPGScanActivity.class, next).setup().get();
        spg.findViewById(R.id.spg_scan_download_cert_button).performClick();
        // The certificate QR is for this account and the SPG type, with U_SMS as its third
        // argument.
        shadowOf(spg).receiveResult(shadowOf(spg).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SCAN", server.server.vpnCertificateQrText("zhangsan", "SPG", "U_SMS")));
        // The company is fetched and bound once the certificate is kept; then the SMS login opens.
        final Intent[] login = new Intent[1];
        // Each call to getNextStartedActivity removes one intent from the queue, so every poll
        // consumes a started activity. The one-slot array lets the lambda hand that intent out,
        // since a lambda can only capture effectively final locals. The wait ends only when the
        // consumed intent is for SMSLoginActivity.
        waitFor(() -> (login[0] = shadowOf(spg).getNextStartedActivity()) != null
                && SMSLoginActivity.class.getName().equals(login[0].getComponent().getClassName()));

        final SMSLoginActivity sms = Robolectric.buildActivity(SMSLoginActivity.class, login[0]).setup().get();
        ((EditText) sms.findViewById(R.id.sms_login_account)).setText("zhangsan");
        sms.findViewById(R.id.sms_login_tv_get_verify_code).performClick();
        // The code request finishes in the background; the wait ends once the server holds a code
        // for the account.
        waitFor(() -> server.server.lastSmsCode("zhangsan") != null);
        ((EditText) sms.findViewById(R.id.sms_login_et_code_verify)).setText(server.server.lastSmsCode("zhangsan"));
        sms.findViewById(R.id.sms_login_tv_account_psw_login).performClick();
        // The screen finishes only after the login call succeeds, so the token check below can run
        // at once.
        waitFor(() -> sms.isFinishing());
        assertNotNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        // After an SMS login, the main screen is opened, not the account screen.
        assertEquals(IDPMainActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
    }
}
