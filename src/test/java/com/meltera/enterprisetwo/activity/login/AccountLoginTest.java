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
import android.view.View;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.forgetpassword.SetNewPasswordActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testsupport.TestServer;
import testsupport.LoggedInUser;
import static testsupport.LoggedInUser.waitFor;
import unnamed.AppPreferences;
import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountLoginTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindToSeedCompany() throws Exception {
        LoggedInUser.bind(server.server, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private AccountActivity openLogin() {
        Intent intent = new Intent(app, AccountActivity.class);
        intent.putExtra("open_type", AccountActivity.OpenType.Login);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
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
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A user an administrator created changes the given password at the first login, then is logged in with the new one. */
    @Test
    public void firstLoginChangesThePasswordThenLogsIn() throws Exception {
        final AccountActivity activity = openLogin();
        type(activity, "zhaoliu", "Zl@123456");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("needModifyPwd", change.getStringExtra("from"));

        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, change).setup().get();
        ((EditText) set.findViewById(R.id.et_oldpwd)).setText("Zl@123456");
        ((EditText) set.findViewById(R.id.et_psw)).setText("Zl@2026new");
        ((EditText) set.findViewById(R.id.et_psw_again)).setText("Zl@2026new");
        set.findViewById(R.id.btn_sure_psw).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals("zhaoliu", IDPUser.getIDPUser(app).username);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        AppPrefs.saveLoginType(app, "USER_SMS");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        final AccountActivity activity = openLogin();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_fragemnt_sms).getVisibility());

        ((EditText) activity.findViewById(R.id.login_et_account)).setText("zhangsan");
        activity.findViewById(R.id.sms_login_tv_get_verify_code).performClick();
        waitFor(() -> server.server.lastSmsCode("zhangsan") != null && ShadowDialog.getLatestDialog() != null);
        ((EditText) activity.findViewById(R.id.sms_login_et_code_verify)).setText(server.server.lastSmsCode("zhangsan"));
        activity.findViewById(R.id.tv_account_psw_login).performClick();
        waitFor(() -> AccessTokenDto.getAccessTokenDto(app).accessToken != null && activity.isFinishing());

        assertEquals("zhangsan", IDPUser.getIDPUser(app).username);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scanning the company's QR on the login screen binds it again; the company's PKI code comes with it. */
    @Test
    public void rescanningTheCompanyQrRebindsIt() throws Exception {
        AppPrefs.saveLoginType(app, "USER_SMS");
        final AccountActivity activity = openLogin();
        activity.onActivityResult(273, Activity.RESULT_OK, new Intent().putExtra("RESULT_SCAN", server.server.bindingQrText()));
        waitFor(() -> activity.isFinishing());

        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("XH-PKI-0001", AppPrefs.getScanData(app).pkiCode);
    }

    /** A user registered by invitation has no phone: no code is sent, the app says the request was wrong. */
    @Test
    public void aUserWithoutPhoneGetsNoSmsCode() throws Exception {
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

        assertEquals(app.getString(R.string.parameter_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.server.lastSmsCode("wangwu"));
    }

    /** The demo server is a setting ("demo_login_url"); here it is the stand-in, which picks the demo account. */
    @Test
    public void demoLoginUsesTheDemoAccount() throws Exception {
        AppPreferences.putString2(app, "demo_login_url", server.server.getBaseUrl());
        final AccountActivity activity = openLogin();
        activity.findViewById(R.id.login_tv_get_demo).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals("demo", IDPUser.getIDPUser(app).username);
        assertEquals(IDPMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
