/*
 * Drives the generic VPN login screen from an empty state to a finished login. A login click with
 * nothing bound is refused with a toast. A scanned, encrypted account QR pointing at the test
 * server's port is then bound, and a second login click brings GarsadexAuth online, marks the VPN
 * step finished and opens the account screen. GarsadexAuth is obtained through getInstance, so the
 * @After logout resets its status.
 */
package com.meltera.enterprisetwo.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garsadex.ssl.GarsadexAuth;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;
import unnamed.VpnConfigStore;

/** A generic VPN account bound from a scanned QR, then the login through it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginVPNActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        GarsadexAuth.getInstance().vpnLogout();
    }

    @Test
    public void bindsTheScannedAccountAndLogsInThroughTheGateway() throws Exception {
        final LoginVPNActivity vpn = Robolectric.buildActivity(LoginVPNActivity.class).setup().get();
        // Nothing bound yet: the user is sent to scan.
        vpn.findViewById(R.id.btn_vpn_login).performClick();
        assertEquals(app.getString(R.string.scan_admin_qr), ShadowToast.getTextOfLatestToast());

        // Camera is granted only after the first click, just before the scan link is pressed, so
        // the scanner starts without a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        vpn.findViewById(R.id.tv_scan_bind_vpn_secret).performClick();
        // Lets the click debouncer of the bound views take clicks again.
        ShadowLooper.idleMainLooper();
        // The request intent is kept so receiveResult answers that request.
        Intent scan = shadowOf(vpn).getNextStartedActivityForResult().intent;
        // the identity-server stand-in plays the gateway; this account logs in with its one-time password
        String account = "{\"vpnHost\":\"127.0.0.1\",\"vpnPort\":\"" + server.server.getBaseUrl().replaceAll(".*:", "")
                + "\",\"username\":\"zhaoliu\",\"userSecret\":\"JBFHX9CSUMMI2IFV\"}";
        // This QR uses long key names and no login type. The port is taken from getBaseUrl in the
        // same way as in the Garsadex test, by stripping everything through the last colon.
        shadowOf(vpn).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SCAN", server.server.encryptedQrText(account)));
        // Binding is confirmed at once by its toast and by the username read back from
        // VpnConfigStore.
        assertEquals(app.getString(R.string.bind_user_vpn_info_success), ShadowToast.getTextOfLatestToast());
        assertEquals("zhaoliu", VpnConfigStore.getUserInfo(app).getUsername());

        vpn.findViewById(R.id.btn_vpn_login).performClick();
        // The login completes off the click; the screen finishing marks its end.
        waitFor(vpn::isFinishing);
        assertEquals(GarsadexAuth.STATUS_ONLINE, GarsadexAuth.getInstance().vpnQueryStatus());
        // The stored finished flag shows the VPN step was recorded, not just that the tunnel came
        // up.
        assertTrue(VpnConfigStore.isVpnFinished(app));
        assertEquals(AccountActivity.class.getName(),
                shadowOf(vpn).getNextStartedActivity().getComponent().getClassName());
    }
}
