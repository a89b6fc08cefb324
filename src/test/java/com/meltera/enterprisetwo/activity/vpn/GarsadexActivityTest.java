/*
 * Runs the VPN-before-binding flow end to end under Robolectric and checks three outcomes: a
 * successful login, a wrong password, and a gateway port with nothing listening. The helper
 * scanVpnAccount stores a VPN-enabled company scan result, opens GarsadexActivity, answers its
 * scanner with an encrypted account QR for a chosen port, and submits the password screen that the
 * activity starts. Each test then polls for the outcome toast. It then checks the status reported
 * by the shared GarsadexAuth instance and whether the company id was stored.
 */
package com.meltera.enterprisetwo.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.garsadex.ssl.GarsadexAuth;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.domain.VPNScanBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import testsupport.TestServer;
import unnamed.AesUtils;
import unnamed.AppPrefs;
import unnamed.VpnConfigStore;
import unnamed.VpnScanStore;

/**
 * The Garsadex VPN before binding: the company's QR said its server is behind the VPN, the user
 * scans the VPN account QR, logs in to the gateway (the identity-server stand-in plays it) and the
 * company is then fetched through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GarsadexActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        // GarsadexAuth is reached through getInstance, so an ONLINE status left by one test would
        // otherwise show up in the next test's status assertions.
        GarsadexAuth.getInstance().vpnLogout();
    }

    /**
     * Returns the password screen right after its login click. The login finishes later, so
     * callers must use waitFor before asserting anything about the result.
     */
    private GarsaDexPwdLoginActivity scanVpnAccount(int gatewayPort, String username, String loginType, String password)
            throws Exception {
        // The binding QR is JSON whose "info" field is AES-encrypted under its "authKey". Only
        // qrCodeLinkUrl is taken from the decrypted JSON.
        JSONObject companyQr = new JSONObject(server.server.bindingQrText());
        VPNScanBean company = new VPNScanBean();
        company.setQrCodeLinkUrl(new JSONObject(AesUtils.decrypt(companyQr.getString("info"),
                companyQr.getString("authKey"))).getString("qrCodeLinkUrl"));
        company.setEnterpriseName("星河科技");
        company.setEnabledVPN(true);
        // Stored before GarsadexActivity is built. Every test's expected company id comes from
        // this saved, VPN-enabled scan result.
        VpnScanStore.saveScanResult(app, company);

        GarsadexActivity vpn = Robolectric.buildActivity(GarsadexActivity.class).setup().get();
        vpn.findViewById(R.id.garsadex_scan_download_cert_button).performClick();
        // The scan button starts the scanner for a result. Its request intent is kept so that
        // receiveResult delivers the reply to that request.
        Intent scan = shadowOf(vpn).getNextStartedActivityForResult().intent;
        // Short keys: host, port as a string, username, secret, login type. For example, port
        // 41235 with type U_P gives ..."vp":"41235",..."lt":"U_P"}.
        String account = "{\"eid\":\"fgw\",\"vh\":\"127.0.0.1\",\"vp\":\"" + gatewayPort
                + "\",\"un\":\"" + username + "\",\"us\":\"GEZDGNBVGY3TQOJQ\",\"lt\":\"" + loginType + "\"}";
        shadowOf(vpn).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SCAN", server.server.encryptedQrText(account)));
        // Checked at once, before any login, because storing the scanned host happens on the
        // result itself.
        assertEquals("127.0.0.1", VpnConfigStore.getUserInfo(app).getVpnHost());
        Intent login = shadowOf(vpn).getNextStartedActivity();
        assertEquals(GarsaDexPwdLoginActivity.class.getName(), login.getComponent().getClassName());
        // Built from the started intent so the screen gets the scanned extras; the next line
        // checks that the account field was prefilled from them.
        GarsaDexPwdLoginActivity pwd = Robolectric.buildActivity(GarsaDexPwdLoginActivity.class, login).setup().get();
        assertEquals(username, ((EditText) pwd.findViewById(R.id.garsadex_pwd_account)).getText().toString());
        ((EditText) pwd.findViewById(R.id.garsadex_pwd_password)).setText(password);
        pwd.findViewById(R.id.garsadex_pwd_login).performClick();
        return pwd;
    }

    @Test
    public void connectsToTheGatewayThenBindsTheCompany() throws Exception {
        final GarsaDexPwdLoginActivity pwd = scanVpnAccount(gatewayPort(), "zhangsan", "U_P", "Zs@123456");
        waitFor(() -> app.getString(R.string.bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GarsadexAuth.STATUS_ONLINE, GarsadexAuth.getInstance().vpnQueryStatus());
        // The company id is stored only after the company has been fetched through the now-online
        // gateway.
        assertEquals("xinghe", AppPrefs.getScanData(app).enterpriseId);
        assertEquals(AccountActivity.class.getName(),
                shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // On success the screen opens the account screen and finishes itself.
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheGateway() throws Exception {
        final GarsaDexPwdLoginActivity pwd = scanVpnAccount(gatewayPort(), "zhangsan", "U_P", "Wrong@123456");
        waitFor(() -> app.getString(R.string.connect_vpn_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GarsadexAuth.STATUS_OFFLINE, GarsadexAuth.getInstance().vpnQueryStatus());
        // Only "not the bound id" is asserted, because a refused login never writes the company,
        // whatever the stored scan data held before.
        assertNotEquals("xinghe", AppPrefs.getScanData(app).enterpriseId);
        // A refused password leaves the screen open so the user can try again.
        assertFalse(pwd.isFinishing());
    }

    /** The account's type asks for its password followed by the one-time password the screen makes. */
    @Test
    public void passwordAndOneTimePasswordGoOnline() throws Exception {
        scanVpnAccount(gatewayPort(), "lisi", "U_P_OTP", "Ls@123456");
        waitFor(() -> app.getString(R.string.bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GarsadexAuth.STATUS_ONLINE, GarsadexAuth.getInstance().vpnQueryStatus());
    }

    private int gatewayPort() {
        return Integer.parseInt(server.server.getBaseUrl().replaceAll(".*:", ""));
    }

    @Test
    public void aClosedGatewayFailsTheLogin() throws Exception {
        int closedPort;
        // Port 0 makes the system choose a free port. Closing the socket when the try block ends
        // leaves that port with no listener, so the login's connection is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        scanVpnAccount(closedPort, "zhangsan", "U_P", "Zs@123456");
        waitFor(() -> app.getString(R.string.connect_vpn_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A failed connection leaves the status OFFLINE, just as a refused password does.
        assertEquals(GarsadexAuth.STATUS_OFFLINE, GarsadexAuth.getInstance().vpnQueryStatus());
    }
}
