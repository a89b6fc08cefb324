/*
 * Covers the login screen of AccountActivity against a TestServer whose company is bound before
 * each test. The cases are password, SMS-code and demo login, a required first password change, a
 * login from a second phone approved by the phone already in use, rebinding by QR, and
 * certificate-based password-free login. openLogin builds the screen in Login mode and keeps its
 * controller; type fills in account and password and presses the login button. Success is judged
 * by the activity finishing, a stored access token and user, and IDPMainActivity as the next
 * started activity. Some steps talk to the server directly over HTTP, through PushSession or
 * HttpURLConnection, to act as another device or to fetch a certificate.
 */
package com.meltera.enterprisetwo.activity.login;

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
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.forgetpassword.SetNewPasswordActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.set.SecurityCenterActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.utils.JzytJin;

import org.json.JSONObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import testsupport.PushSession;
import testsupport.TestServer;
import testsupport.LoggedInUser;
import static testsupport.LoggedInUser.waitFor;
import unnamed.AppPreferences;
import unnamed.AesUtils;
import unnamed.AppPrefs;
import unnamed.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountLoginTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AccountActivity> screen;

    /**
     * Runs before each test. It binds the app to the server's seed company and grants the
     * phone-state and coarse-location permissions.
     */
    @Before
    public void bindToSeedCompany() throws Exception {
        LoggedInUser.bind(server.server, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private AccountActivity openLogin() {
        Intent intent = new Intent(app, AccountActivity.class);
        intent.putExtra("open_type", AccountActivity.OpenType.Login);
        // The controller is kept in the field so a test can drive the screen's later lifecycle
        // itself, as smsCodeLogsIn does.
        screen = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        AccountActivity activity = screen.get();
        // Idling the main looper runs the work posted during setup, so the form is ready before
        // the test types into it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void type(AccountActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_et_account)).setText(user);
        ((EditText) activity.findViewById(R.id.login_et_password)).setText(password);
        activity.findViewById(R.id.tv_account_psw_login).performClick();
    }

    @Test
    public void accountAndPasswordLogsIn() throws Exception {
        final AccountActivity activity = openLogin();
        type(activity, "zhangsan", "Zs@123456");
        // The test waits for the screen to finish before checking the token, the user and the next
        // activity.
        waitFor(() -> activity.isFinishing());

        assertNotNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        assertEquals("zhangsan", IDPUser.getIDPUser(app).username);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDPMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final AccountActivity activity = openLogin();
        type(activity, "zhangsan", "Wrong@12345");
        // Waits for any toast, then checks that it is the login-error text and that the screen
        // stayed open.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A user an administrator created changes the given password at the first login, then is logged in with the new one. */
    @Test
    public void firstLoginChangesThePasswordThenLogsIn() throws Exception {
        final AccountActivity activity = openLogin();
        type(activity, "zhaoliu", "Zl@123456");
        // The account must change its password, so the login starts SetNewPasswordActivity with
        // from=needModifyPwd instead of finishing.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("needModifyPwd", change.getStringExtra("from"));

        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, change).setup().get();
        ((EditText) set.findViewById(R.id.et_oldpwd)).setText("Zl@123456");
        ((EditText) set.findViewById(R.id.et_psw)).setText("Zl@2026new");
        ((EditText) set.findViewById(R.id.et_psw_again)).setText("Zl@2026new");
        set.findViewById(R.id.btn_sure_psw).performClick();
        // Saving the new password also finishes the original login screen, which then starts the
        // main activity.
        waitFor(() -> activity.isFinishing());

        assertEquals("zhaoliu", IDPUser.getIDPUser(app).username);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        // Saving the login type before opening makes the screen show its SMS panel, which is
        // checked just below.
        AppPrefs.saveLoginType(app, "USER_SMS");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        final AccountActivity activity = openLogin();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_fragemnt_sms).getVisibility());

        ((EditText) activity.findViewById(R.id.login_et_account)).setText("zhangsan");
        activity.findViewById(R.id.sms_login_tv_get_verify_code).performClick();
        // Waits for both the code on the server and a dialog shown by the screen after the code
        // request.
        waitFor(() -> server.server.lastSmsCode("zhangsan") != null && ShadowDialog.getLatestDialog() != null);
        ((EditText) activity.findViewById(R.id.sms_login_et_code_verify)).setText(server.server.lastSmsCode("zhangsan"));
        activity.findViewById(R.id.tv_account_psw_login).performClick();
        waitFor(() -> AccessTokenDto.getAccessTokenDto(app).accessToken != null && activity.isFinishing());

        assertEquals("zhangsan", IDPUser.getIDPUser(app).username);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the code's resend countdown ticks on after the screen has gone
        screen.pause().stop().destroy();
        // Advancing the looper 2 seconds lets the pending countdown ticks run after destroy.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * zhangsan is logged in on another phone: this one waits (601) and asks; that phone accepts
     * over HTTP and the server's push lets this one in, kept as one of the user's devices.
     */
    @Test
    public void aNewPhoneLogsInOnceThePhoneInUseAccepts() throws Exception {
        // The other phone logs in directly over HTTP with its own device id and push id. Its
        // access token is kept to approve the new device later.
        FormBody.Builder otherPhone = new FormBody.Builder().add("username", "zhangsan").add("password", "Zs@123456")
                .add("deviceId", "phone-1").add("pushRegistrationId", "phone-1-push");
        String token = new JSONObject(PushSession.post(server, "/api/enterprise/mobile/login", null, otherPhone.build()))
                .getJSONObject("accessTokenDto").getString("accessToken");
        final AccountActivity activity = openLogin();
        type(activity, "zhangsan", "Zs@123456");
        // This phone gets no token yet; instead a dialog appears, and its request button asks the
        // phone in use for approval.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(AccessTokenDto.getAccessTokenDto(app).accessToken);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_waitingbysy_request).performClick();
        waitFor(() -> !server.server.pushesTo("phone-1-push").isEmpty());
        // The server's push to the other phone carries the authorization uuid that the confirm
        // call needs.
        String uuid = new JSONObject(server.server.pushesTo("phone-1-push").get(0)).getString("deviceAuthorizationUuid");
        PushSession.post(server, "/api/enterprise/mobile/device/authorization/confirm", token,
                new FormBody.Builder().add("deviceAuthorizationUuid", uuid).add("result", "true").build());
        // Once the other phone confirms with result true under its own token, the server pushes to
        // this device, and receiving that push completes the login.
        PushSession.receivePush(server);
        waitFor(() -> activity.isFinishing());

        assertNotNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        server.server.requestTwoFactor("zhangsan", "企业邮箱");
        // A two-factor request for the user now also reaches this device, which shows it is kept
        // among the user's devices.
        assertTrue(PushSession.lastPushToThisDevice(server).contains("\"type\":\"1101\""));
    }

    /** Scanning the company's QR on the login screen binds it again; the company's PKI code comes with it. */
    @Test
    public void rescanningTheCompanyQrRebindsIt() throws Exception {
        AppPrefs.saveLoginType(app, "USER_SMS");
        final AccountActivity activity = openLogin();
        // The scan result is passed straight to onActivityResult, with the server's binding QR
        // text as RESULT_SCAN. Rebinding finishes the screen, shows bind_success and stores the
        // company's PKI code.
        activity.onActivityResult(273, Activity.RESULT_OK, new Intent().putExtra("RESULT_SCAN", server.server.bindingQrText()));
        waitFor(() -> activity.isFinishing());

        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("xinghe-pki", AppPrefs.getScanData(app).pkiCode);
    }

    /** A user registered by invitation has no phone: no code is sent, the app says the request was wrong. */
    @Test
    public void aUserWithoutPhoneGetsNoSmsCode() throws Exception {
        // Registers an invited user with an email but no phone through the invite submit endpoint.
        // The 200 status confirms the account exists before the SMS request is made.
        String register = "{\"state\":\"invite-0001\",\"email\":\"wangwu@xinghe.example\",\"username\":\"wangwu\",\"pwd\":\"Ww@123456\"}";
        HttpURLConnection post = (HttpURLConnection) new URL(server.server.getBaseUrl()
                + "/api/enterprise/mobile/invite/qr_code/submit").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(register.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        AppPrefs.saveLoginType(app, "USER_SMS");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        final AccountActivity activity = openLogin();

        ((EditText) activity.findViewById(R.id.login_et_account)).setText("wangwu");
        activity.findViewById(R.id.sms_login_tv_get_verify_code).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The server refuses to send a code, the app shows parameter_error, and no code is
        // recorded for the user.
        assertEquals(app.getString(R.string.parameter_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.server.lastSmsCode("wangwu"));
    }

    /** The demo server is a setting ("demo.login.url"); TestServer points it at the stand-in, which picks the demo account. */
    @Test
    public void demoLoginUsesTheDemoAccount() throws Exception {
        final AccountActivity activity = openLogin();
        activity.findViewById(R.id.login_tv_get_demo).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals("demo", IDPUser.getIDPUser(app).username);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The password login fetches the device certificate; with 免密登录 switched on in the security
     * centre, the user logs out and back in by certificate alone (the JWT signed with its key).
     */
    @Test
    public void passwordFreeLoginWithTheCertificateFetchedAtLogin() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        final UserLoginAndLockManager locks = new UserLoginAndLockManager(app);
        final AccountActivity login = openLogin();
        type(login, "zhangsan", "Zs@123456");
        // Waits until the login has finished and the certificate fetched during it is stored for
        // user id 10001.
        waitFor(() -> login.isFinishing() && locks.hasCertificate("10001"));

        SecurityCenterActivity security = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        // Switching the option on sets the user's certificate-login flag to "1".
        security.findViewById(R.id.chk_needless_psw_login).performClick();
        assertEquals("1", locks.getCertLoginFlag("10001"));

        final IDPMainActivity main = Robolectric.buildActivity(IDPMainActivity.class).setup().get();
        main.findViewById(R.id.rb_setting).performClick();
        waitFor(() -> main.findViewById(R.id.setting_tv_logout) != null);
        main.findViewById(R.id.setting_tv_logout).performClick();
        // Logging out through this dialog option clears the access token, which the wait checks.
        // The certificate and the flag remain for the next login.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_certificate_dialog).performClick();
        waitFor(() -> AccessTokenDto.getAccessTokenDto(app).accessToken == null);

        final AccountActivity again = openLogin();
        // The password-free button logs in with the stored certificate alone; no account or
        // password is typed.
        again.findViewById(R.id.login_btn_no_psw_login).performClick();
        waitFor(() -> again.isFinishing());
        assertNotNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The bound certificate is zhangsan's, but the device signs with lisi's key: refused. */
    @Test
    public void aCertificateLoginSignedWithAnotherKeyIsRefused() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        // Fetches certificates for two users and mixes them: the account uuid comes from one, the
        // p12 data and password from the other.
        JSONObject other = certificate("lisi", "Ls@123456");
        AccountAndPTwelve record = new AccountAndPTwelve();
        record.setAccountUuid(certificate("zhangsan", "Zs@123456").getString("accountUuid"));
        record.setP12Data(other.getString("p12Data"));
        // The p12 password arrives Base64-encoded. It is decoded to text and encrypted with the
        // app key before it goes into the record.
        record.setP12Pwd(CryptoUtil.encrypt(new String(Base64.decode(other.getString("p12Pwd"), Base64.NO_WRAP)),
                TestServer.APP_KEY));
        IDPUser owner = new IDPUser();
        owner.userId = "10001";
        // A user record holding only the id is stored, so the certificate record and flag saved
        // below belong to the current user.
        IDPUser.storeIDPUserInfo(app, owner);
        UserLoginAndLockManager locks = new UserLoginAndLockManager(app);
        locks.saveAccountAndPTwelve("10001", record);
        locks.setCertLoginFlag("10001", "1");

        final AccountActivity login = openLogin();
        login.findViewById(R.id.login_btn_no_psw_login).performClick();
        // The refusal shows a dialog with a cancel option; no token is stored and the screen stays
        // open.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_certificate_dialog) != null);
        assertNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        assertFalse(login.isFinishing());
    }

    /** A certificate as bind_pki_device hands it out, decrypted as the app does it. */
    private JSONObject certificate(String username, String password) throws Exception {
        HttpURLConnection bind = (HttpURLConnection) new URL(server.server.getBaseUrl()
                + "/public/mobile/bind_pki_device").openConnection();
        bind.setDoOutput(true);
        bind.getOutputStream().write(new JSONObject().put("username", username).put("deviceId", "device-1")
                .put("pwd", CryptoUtil.encrypt(password, TestServer.APP_KEY)).toString().getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole response body as one token.
        JSONObject answer = new JSONObject(new Scanner(bind.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // The certificate JSON is carried in info. It is decrypted with AesUtils, using the value
        // that JzytJin.getValueData returns for authKey.
        return new JSONObject(AesUtils.decrypt(answer.getString("info"), new JzytJin().getValueData(answer.getString("authKey"))));
    }
}
