/*
 * Tests the three entry points to Wi-Fi portal login. A portal QR scanned from the main screen's
 * menu is confirmed on ScanWiFiLoginActivity. A portal link is resolved by the package manager to
 * NoticeListActivity, which forwards it to WiFiConnectActivity. The unlock checkbox on
 * WiFiManagerActivity is tested on its own. Each test logs in first. The helpers scan and
 * openPortalLink assert every hop and return the built destination screen. Outcomes are read from
 * toasts, from which result layout is visible and from the HTML the page's WebView loaded.
 */
package com.meltera.enterprisetwo.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LoggedInUser.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.main.NoticeListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoggedInUser;
import testsupport.TestServer;

import java.util.concurrent.TimeUnit;

/** Wi-Fi portal logins: confirming a portal's QR, logging in with a portal link's parameters, the unlock switch. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WiFiLoginTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the scan menu item, answers the scanner with qrText and builds the confirm screen
     * from the intent it starts. The same main screen can be used for several calls because each
     * call takes its own started intents off the queue.
     */
    private ScanWiFiLoginActivity scan(IDPMainActivity main, String qrText) {
        shadowOf(main).clickMenuItem(R.id.action_scan);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("RESULT_SCAN", qrText));
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanWiFiLoginActivity.class.getName(), confirm.getComponent().getClassName());
        return Robolectric.buildActivity(ScanWiFiLoginActivity.class, confirm).setup().get();
    }

    @Test
    public void confirmsAScannedPortalQrOnce() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        // One QR text is used for both confirmations below.
        String qrText = server.server.wifiLoginQrText();

        final ScanWiFiLoginActivity first = scan(main, qrText);
        first.findViewById(R.id.qr_wifi_login_tv_confirm).performClick();
        waitFor(first::isFinishing);
        // The toast is checked after the screen finishes, so it is the one left by the
        // confirmation.
        assertEquals(app.getString(R.string.scan_wifi_login_success), ShadowToast.getTextOfLatestToast());

        final ScanWiFiLoginActivity again = scan(main, qrText);
        again.findViewById(R.id.qr_wifi_login_tv_confirm).performClick();
        waitFor(again::isFinishing);
        // A second confirmation of the same QR is refused with the fail_305 toast, and the screen
        // still finishes.
        assertEquals(app.getString(R.string.scan_wifi_login_fail_305), ShadowToast.getTextOfLatestToast());
    }

    private WiFiConnectActivity openPortalLink(String query) {
        // the portal's page opens the link in the browser, which hands it to the app that answers it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meltera://wifi/login?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with no flags checks the manifest's intent filters. The assertion fails if the
        // link resolves to no activity or to another activity.
        ResolveInfo answer = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(NoticeListActivity.class.getName(), answer.activityInfo.name);
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, link).setup().get();
        // NoticeListActivity forwards the link's parameters by starting WiFiConnectActivity, which
        // is built from that intent.
        Intent next = shadowOf(notices).getNextStartedActivity();
        assertEquals(WiFiConnectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WiFiConnectActivity.class, next).setup().get();
    }

    @Test
    public void logsInToThePortalWithTheLinksParameters() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");

        // A known application id together with an ssid leads to the success layout.
        final WiFiConnectActivity connect = openPortalLink("type=portal&wifiApplicationUuid=wifi-office&ssid=XINGHE");
        waitFor(() -> connect.findViewById(R.id.wifi_connect_success_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.wifi_connect_success), ShadowToast.getTextOfLatestToast());
        WebView page = connect.findViewById(R.id.wifi_webview);
        // getLastLoadData returns the HTML passed to loadData rather than a loaded URL. It must
        // contain the user's name and the joined-Wi-Fi message.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("张三 已接入企业WiFi"));

        // An unknown application id with no ssid is refused, which shows the fail layout and the
        // fail_305 toast.
        final WiFiConnectActivity refused = openPortalLink("type=portal&wifiApplicationUuid=other");
        waitFor(() -> refused.findViewById(R.id.wifi_connect_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.wifi_connect_fail_305), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the success page with back opens the main screen once, not again when the page's timer ends. */
    @Test
    public void backOnTheSuccessPageOpensTheMainScreenOnce() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        // No browsable category and no resolve check here: this test only needs
        // NoticeListActivity's forward.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meltera://wifi/login?type=portal&wifiApplicationUuid=wifi-office&ssid=XINGHE"));
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, link).setup().get();
        // The controller is kept so the screen can be driven through pause, stop and destroy
        // later.
        ActivityController<WiFiConnectActivity> controller = Robolectric.buildActivity(WiFiConnectActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup();
        final WiFiConnectActivity connect = controller.get();
        waitFor(() -> connect.findViewById(R.id.wifi_connect_success_layout).getVisibility() == View.VISIBLE);

        // Back starts the main screen itself; the assertion takes that intent off the queue.
        connect.onBackPressed();
        assertEquals(IDPMainActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // After destruction, the looper runs all tasks due within the next 3 seconds. Any pending
        // timer on the page fires here, and the null below shows it started nothing more.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void theUnlockSwitchStaysOffOutsideTheCompanyWifi() throws Exception {
        LoggedInUser.login(server.server, "zhangsan", "Zs@123456");
        WiFiManagerActivity manager = Robolectric.buildActivity(WiFiManagerActivity.class).setup().get();
        CheckBox unlock = manager.findViewById(R.id.chk_wifi);
        // The checkbox starts unchecked, and a click does not check it while the device is not on
        // the company Wi-Fi; the refusal is reported by toast.
        assertFalse(unlock.isChecked());
        unlock.performClick();
        assertFalse(unlock.isChecked());
        assertEquals(app.getString(R.string.not_wlc_wifi), ShadowToast.getTextOfLatestToast());
    }
}
