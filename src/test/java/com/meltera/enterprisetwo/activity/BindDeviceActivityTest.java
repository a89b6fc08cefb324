/*
 * Robolectric tests of the device-binding screen against the test server: scanning a company QR,
 * the demo link, and three ways a QR is refused. scan grants permissions, taps the scan button,
 * checks the scanner request and feeds the QR text back as the scanner's result. waitFor then
 * idles the main looper until an asynchronous condition holds or ten seconds pass. A successful
 * binding is checked through the stored scan data, app key, server URL and bound flag; a refusal
 * through the toast and through the absence of stored data and of a started screen.
 */
package com.meltera.enterprisetwo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;
import com.meltera.enterprisetwo.domain.ScanData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import testsupport.TestServer;
import unnamed.AesCipher;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.DeviceIdUtils;
import unnamed.HttpUrlPrefs;
import unnamed.SplashStore;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindDeviceActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * JUnit makes a new instance for each test method, so this is read once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the binding screen, taps "scan" and answers the scanner's request with qrText. */
    private BindDeviceActivity scan(String qrText) {
        // Granted before the screen is built, so tapping scan can start the scanner without a
        // permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BindDeviceActivity activity = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        activity.findViewById(R.id.first_login_btn_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The scanner must be started for a result with request code 273 and scan_type 2;
        // receiveResult below answers under this same request.
        assertEquals(273, request.requestCode);
        assertEquals(2, request.intent.getIntExtra("scan_type", 0));
        // startActivityForResult is also recorded as an ordinary start; taking it off here means
        // later getNextStartedActivity calls see only what the screen starts after the scan.
        shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent();
        result.putExtra("RESULT_SCAN", qrText);
        // Delivers the QR text as RESULT_SCAN with RESULT_OK, as the scanner does on success; the
        // screen's result handling runs inside this call.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return activity;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds ahead. The loop ends when the condition holds or time is up,
        // and waitFor returns quietly either way, so callers assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Runs work posted to the main thread, such as results handed back from background
            // threads, then sleeps 20 ms so those threads can progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void scanningTheCompanyQrBindsAndOpensLogin() throws Exception {
        // The QR the test server makes for its own company, so the binding data is fetched from
        // this same server.
        final BindDeviceActivity activity = scan(server.server.bindingQrText());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        // Binding must store the server's base URL in three places: the scan data, the static
        // ApiConfig and HttpUrlPrefs.
        String host = server.server.getBaseUrl();
        ScanData stored = AppPrefs.getScanData(app);
        assertEquals(host, stored.enterpriseHost);
        assertEquals("xinghe", stored.enterpriseId);
        assertEquals("星河科技", stored.enterpriseShortName);
        assertEquals("星河科技有限公司", stored.enterpriseFullName);
        assertEquals("xinghe-mobile", AppPrefs.getAppKey(app));
        assertEquals(host, ApiConfig.serverUrl);
        assertEquals(host, HttpUrlPrefs.getHttpUrl(app));
        assertTrue(AppPrefs.isBound(app, false));
        // The only start after the scan must be the account screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
    }

    /** The demo server is a setting ("demo.login.url", TestServer); the server picks the demo account. */
    @Test
    public void theDemoLinkLogsInToTheDemoAccount() throws Exception {
        SplashStore.setGuidePage(app, DeviceIdUtils.getVersionCode(app)); // the guide led here
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final BindDeviceActivity activity = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        // The demo tap does not involve the scanner; the test waits until the screen finishes
        // after the demo login.
        activity.findViewById(R.id.first_login_tv_get_demo).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("demo", IDPUser.getIDPUser(app).username);
        assertNotNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDPMainActivity.class.getName(), next.getComponent().getClassName());
        // This extra tells the main screen that a demo login opened it.
        assertTrue(next.getBooleanExtra("demo_login_action", false));
        // the main screen takes its server from here on its next start
        assertEquals(server.server.getBaseUrl(), AppPreferences.getString(app, "demo_login_url"));

        // The main screen stays open as the demo user; the demo server gives the demo company's profile.
        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class, next).setup().get();
        // The main screen built from that same intent must not finish at once; the OTP flag turns
        // true only after the company profile has been fetched and stored.
        assertFalse(main.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CompanyBaseInfoBean.getCompanyBaseInfoBean(app).isEnabledOtpConfig();
            }
        });
        // Asserted again because waitFor returns without failing when time runs out.
        assertTrue(CompanyBaseInfoBean.getCompanyBaseInfoBean(app).isEnabledOtpConfig());
        // Logging out returns to the binding screen.
        main.findViewById(R.id.rb_setting).performClick();
        // Lets the switch to the settings tab complete before its logout view is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.setting_tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_scan_certificate_dialog).performClick();
        // Confirming logout in the dialog finishes the main screen, and the next screen started
        // must be the binding screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals(BindDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** AppPreferences and the demo flag are static, kept across tests: the demo state goes with this test. */
    @After
    public void forgetDemoSettings() {
        // Runs after every test, including those that never touch the demo, so the result does not
        // depend on the order of the tests.
        LoginFragmentTwo.demoLoginEnabled = false;
        AppPreferences.putString(app, "demo_login_url", "");
        AppPreferences.putBoolean(app, "DemoLogin", false);
    }

    /** The company page's answer cannot be decrypted with this app's key for its authKey. */
    @Test
    public void aCompanyCodeUnderAnotherKeyIsRefused() throws Exception {
        // Changing this property before the scan makes the same server QR fail to decrypt; the
        // test then waits for the qr_error toast.
        System.setProperty("jzyt.value.Xh7Qm2Ka", "some-other-company-key");
        final String error = app.getString(R.string.qr_error);
        final BindDeviceActivity activity = scan(server.server.bindingQrText());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Nothing was stored: enterpriseId stays null, the device is not bound and no next screen
        // was started.
        assertNull(AppPrefs.getScanData(app).enterpriseId);
        assertFalse(AppPrefs.isBound(app, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The server no longer knows the company page the QR links to. */
    @Test
    public void aWithdrawnCompanyCodeIsRefused() throws Exception {
        String key = "withdrawn-qr-key";
        // The payload is built here rather than taken from the server: a link to a company page
        // path the server does not know, encrypted under the QR's own authKey, so decryption
        // succeeds and only the server lookup fails.
        String link = "{\"qrCodeLinkUrl\":\"" + server.server.getBaseUrl()
                + "/public/mobile/enterprise/qr_code/withdrawn\",\"enabledVPN\":false}";
        final String useless = app.getString(R.string.toast_company_qr_useless);
        BindDeviceActivity activity = scan("{\"authKey\":\"" + key + "\",\"info\":\"" + new AesCipher(key).encrypt(link) + "\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return useless.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(useless, ShadowToast.getTextOfLatestToast());
        assertNull(AppPrefs.getScanData(app).enterpriseId);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A QR whose text was altered after it was made decrypts to nothing and is refused. */
    @Test
    public void aTamperedQrIsRefusedWithoutAsking() throws Exception {
        // Inserts an A after the opening quote of info and keeps the character that followed, e.g.
        // "info":"xyz becomes "info":"Axyz, so the ciphertext no longer decrypts.
        String qr = server.server.bindingQrText().replaceFirst("\"info\":\"(.)", "\"info\":\"A$1");
        BindDeviceActivity activity = scan(qr);
        // A single idle is enough, unlike the cases above that poll, because the refusal comes
        // without a server call.
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.qr_error), ShadowToast.getTextOfLatestToast());
        assertNull(AppPrefs.getScanData(app).enterpriseId);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
