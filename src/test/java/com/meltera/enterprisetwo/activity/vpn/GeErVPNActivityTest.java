/*
 * Tests the certificate VPN screen twice. In the first test, pressing start with no downloaded
 * certificate leaves the local proxy stopped, and stop still answers. In the second, a VPN company
 * QR on the bind screen leads here, a scanned certificate QR downloads the certificate, and start
 * brings up the proxy and then binds the company. The proxy is the instance returned by
 * ProxyManager.getInstance(app), so the second test stops it before returning.
 */
package com.meltera.enterprisetwo.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;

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
import unnamed.AppPrefs;
import unnamed.ProxyManager;

/** The certificate VPN's local proxy: it starts only with a downloaded certificate. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GeErVPNActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startWantsACertificateAndStopAnswers() throws Exception {
        // A user is logged in but no certificate is ever scanned, so start takes the branch
        // without a certificate.
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        GeErVPNActivity vpn = Robolectric.buildActivity(GeErVPNActivity.class).setup().get();

        vpn.findViewById(R.id.start_button).performClick();
        // Checked without waiting: the refusal toast is shown during the click itself.
        assertEquals(app.getString(R.string.please_scan_download_cert), ShadowToast.getTextOfLatestToast());
        assertFalse(ProxyManager.getInstance(app).isRunning());

        vpn.findViewById(R.id.stop_button).performClick();
        // Stop reports success even though no proxy was started.
        assertEquals(app.getString(R.string.stop_service_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A company behind a KOAL VPN: its QR opens this screen, the user scans the VPN certificate QR
     * (fetched with the QR's TOTP code), starts the tunnel with it, and the company is then bound.
     */
    @Test
    public void theScannedCertificateStartsTheTunnelThenTheCompanyIsBound() throws Exception {
        // All four permissions are granted up front so the bind screen and the scanner are not
        // held back by runtime permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives the shadow TelephonyManager a subscriber id to report during binding.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        bind.findViewById(R.id.first_login_btn_scan).performClick();
        // The company QR names the certificate VPN type, and the bind screen answers it by
        // starting GeErVPNActivity, which is asserted next.
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SCAN", server.server.vpnCompanyQrText("KOAL")));
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(GeErVPNActivity.class.getName(), next.getComponent().getClassName());

        // Built from the forwarded intent so the company's extras reach the VPN screen.
        final GeErVPNActivity vpn = Robolectric.buildActivity(GeErVPNActivity.class, next).setup().get();
        vpn.findViewById(R.id.scan_download_cert_button).performClick();
        shadowOf(vpn).receiveResult(shadowOf(vpn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SCAN", server.server.vpnCertificateQrText("zhangsan", "KOAL", "CERT")));
        // The download finishes in the background. Waiting for its success toast makes sure start
        // sees a certificate instead of hitting the first test's refusal branch.
        waitFor(() -> app.getString(R.string.success_download_cert).equals(ShadowToast.getTextOfLatestToast()));

        vpn.findViewById(R.id.start_button).performClick();
        // Each tunnel report reaches the screen a second late: first the checks, then the start.
        final TextView log = (TextView) vpn.findViewById(R.id.txtLog);
        waitFor(() -> log.getText().toString().contains("检查配置文件"));
        // The company is stored only after the tunnel reports have arrived, so this wait follows
        // the log check.
        waitFor(() -> "xinghe".equals(AppPrefs.getScanData(app).enterpriseId));
        assertTrue(ProxyManager.getInstance(app).isRunning());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
        // next line still reads it.
        waitFor(() -> shadowOf(vpn).peekNextStartedActivity() != null);
        assertEquals(AccountActivity.class.getName(), shadowOf(vpn).getNextStartedActivity().getComponent().getClassName());
        // The proxy instance comes from getInstance(app), so it is stopped here to avoid leaving a
        // running proxy behind this test.
        ProxyManager.getInstance(app).stop();
    }
}
