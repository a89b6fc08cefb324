package com.meltera.enterprisetwo.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.meltera.enterprisetwo.R;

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
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        GeErVPNActivity vpn = Robolectric.buildActivity(GeErVPNActivity.class).setup().get();

        vpn.findViewById(R.id.start_button).performClick();
        assertEquals(app.getString(R.string.please_scan_download_cert), ShadowToast.getTextOfLatestToast());
        assertFalse(ProxyManager.getInstance(app).isRunning());

        vpn.findViewById(R.id.stop_button).performClick();
        assertEquals(app.getString(R.string.stop_service_success), ShadowToast.getTextOfLatestToast());
    }
}
