/*
 * Runs the certificate login library against the test server after a device has been bound and
 * logged in. It covers SMS code and SMS login, password certificate download, QR confirm and
 * submit, one-time login, and refresh-token reuse. Each library call answers through a callback,
 * so results are collected in an Answer or a one-element array and polled with
 * LoggedInUser.waitFor. setUp initialises the library from the stored preferences before
 * getInstance is called.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.meltera.certificateloginlibrary.callback.CertificateLoginCallback;
import com.meltera.certificateloginlibrary.callback.ScanOpCallback;
import com.meltera.certificateloginlibrary.callback.ScanQRLoginCallback;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.ScanLoginBean;
import com.meltera.enterprisetwo.utils.JzytJin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;
import unnamed.AesUtils;
import unnamed.AppPrefs;
import unnamed.HttpUrlPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CertificateLoginTest {

    @Rule
    public TestServer rule = new TestServer();

    private CertificateLogin library;
    private Activity activity;
    /**
     * Comes from the login in setUp and is used by refreshGivesNewTokensOnce.
     */
    private String refreshToken;

    /** What a call answered: the handler's success text, or the failure code and text. */
    private static final class Answer implements CertificateLoginCallback {
        /**
         * onSuccess sets only success and onFail sets only failCode and failMessage, so await
         * stops on whichever callback comes first.
         */
        String success;
        Integer failCode;
        String failMessage;

        @Override
        public void onSuccess(String responseString) {
            success = responseString;
        }

        @Override
        public void onFail(int code, String message) {
            failCode = code;
            failMessage = message;
        }

        /**
         * Returns this so a call can be chained, as in sent.await().success.
         */
        Answer await() throws Exception {
            LoggedInUser.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // failCode is an Integer, so null means no failure yet, while a code of 0
                    // still counts as an answer.
                    return success != null || failCode != null;
                }
            });
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before init so that the stored binding init reads from is already in place.
        refreshToken = PushSession.bindAndLogin(rule).accessTokenDto.refreshToken;
        Context context = RuntimeEnvironment.getApplication();
        // A created and resumed Activity, which SMS login and the certificate download take as an
        // argument.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the main screen sets the library up from the stored binding.
        CertificateLogin.init(context, AppPrefs.getEnterpriseName(context), AppPrefs.getDeviceId(context),
                HttpUrlPrefs.getHttpUrl(context), AppPrefs.getEnterpriseId(context));
        // init must run first so that getInstance returns the library as just configured.
        library = CertificateLogin.getInstance(context);
    }

    @Test
    public void smsCodeThenSmsLogin() throws Exception {
        Answer sent = new Answer();
        library.getSMSCode("zhangsan", "13800000001", sent);
        // The reply masks the middle of the number, so "13800000001" comes back as "138****0001".
        assertEquals("138****0001", new JSONObject(sent.await().success).getString("phoneNumber"));
        // The code is read from the server's own record, so the test needs no SMS delivery.
        String code = rule.server.lastSmsCode("zhangsan");
        assertNotNull(code);

        Answer login = new Answer();
        library.loginAndDownLoadCertificateBySMS("zhangsan", code, activity, login);
        JSONObject answer = new JSONObject(login.await().success);
        assertEquals("zhangsan", answer.getJSONObject("userInfo").getString("username"));
        assertTrue(answer.getJSONObject("accessTokenDto").getString("accessToken").length() > 0);
    }

    /** The library's own certificate download: the right password gets the user's PKCS#12, a wrong one is refused. */
    @Test
    public void theCertificateDownloadsWithTheRightPasswordOnly() throws Exception {
        Answer wrong = new Answer();
        // "Zs@000000" differs from zhangsan's password "Zs@123456", so only a failure code is
        // expected and its text is not checked.
        library.downLoadCertificate(false, "zhangsan", "Zs@000000", activity, wrong);
        assertNotNull(wrong.await().failCode);

        Answer right = new Answer();
        library.downLoadCertificate(false, "zhangsan", "Zs@123456", activity, right);
        JSONObject answer = new JSONObject(right.await().success);
        // The reply's info is AES-decrypted with the key JzytJin.getValueData gives for the
        // reply's authKey, and the resulting record carries the PKCS#12 as p12Data.
        JSONObject record = new JSONObject(AesUtils.decrypt(answer.getString("info"),
                new JzytJin().getValueData(answer.getString("authKey"))));
        assertTrue(record.getString("p12Data").length() > 0);
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        Answer sent = new Answer();
        library.getSMSCode("zhangsan", "13800000001", sent);
        // Waiting for the SMS answer means a code has been issued, so the 439 below comes from a
        // wrong code, not a missing one.
        sent.await();
        Answer login = new Answer();
        library.loginAndDownLoadCertificateBySMS("zhangsan", "000000x", activity, login);
        login.await();
        assertEquals(Integer.valueOf(439), login.failCode);
        assertEquals("验证码错误", login.failMessage);

        Answer unknown = new Answer();
        // An unknown user with an empty phone number is answered with 431.
        library.getSMSCode("nobody", "", unknown);
        assertEquals(Integer.valueOf(431), unknown.await().failCode);
    }

    @Test
    public void qrLoginOpsAndOneTimeLoginReachTheServer() throws Exception {
        // The access token stored by the login in setUp authorises all three server calls below.
        String token = AccessTokenDto.getAccessTokenDto(RuntimeEnvironment.getApplication()).accessToken;
        // The decrypted QR JSON is mapped onto ScanLoginBean with Gson, so qrScanConfirm receives
        // a bean built from the fields the server issued.
        ScanLoginBean scanned = new Gson().fromJson(issued(rule.server.webLoginQrText("办公系统")).toString(),
                ScanLoginBean.class);
        // One-element arrays let the anonymous callbacks set results that the polling below reads,
        // and only the ScanLoginBean form of onSuccess records anything.
        final ScanLoginBean[] confirmed = new ScanLoginBean[1];
        library.qrScanConfirm(token, scanned, new ScanQRLoginCallback() {
            @Override
            public void onSuccess(String typeCode) {
            }

            @Override
            public void onSuccess(ScanLoginBean scanLoginBean) {
                confirmed[0] = scanLoginBean;
            }

            @Override
            public void onFail(int code, String s) {
            }
        });
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirmed[0] != null;
            }
        });
        assertEquals(scanned.getCode(), confirmed[0].getCode());

        final boolean[] submitted = new boolean[1];
        // getScanOp is static and takes the confirmed bean with true, which the server later
        // records as accept "true".
        CertificateLogin.getScanOp(confirmed[0], true, token, new ScanOpCallback() {
            @Override
            public void onSuccess() {
                submitted[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submitted[0];
            }
        });

        Answer oneTime = new Answer();
        String oneTimeCode = issued(rule.server.oneTimeLoginQrText(null)).getString("oneTimeLoginCode");
        library.oneTimeLogin(oneTimeCode, token, oneTime);
        assertNotNull(oneTime.await().success);

        // The server records calls in order, so indexes 0 to 2 are the confirm, the submit and the
        // one-time login made above.
        List<Map<String, Object>> calls = rule.server.scanConfirmations();
        assertEquals("/api/enterprise/mobile/qr_scan_confirm", calls.get(0).get("path"));
        assertEquals(scanned.getState(), calls.get(0).get("state"));
        assertEquals("/api/enterprise/mobile/qr_scan_submit", calls.get(1).get("path"));
        assertEquals("true", calls.get(1).get("accept"));
        assertEquals("/api/enterprise/mobile/onetimelogin", calls.get(2).get("path"));
        assertEquals(oneTimeCode, calls.get(2).get("oneTimeLoginCode"));
    }

    /** The info of a QR the server issued, decrypted with its own authKey. */
    private static JSONObject issued(String qrText) throws Exception {
        JSONObject qr = new JSONObject(qrText);
        // Unlike the certificate download, the QR's own authKey is used directly as the AES key.
        return new JSONObject(AesUtils.decrypt(qr.getString("info"), qr.getString("authKey")));
    }

    @Test
    public void refreshGivesNewTokensOnce() throws Exception {
        Answer refreshed = new Answer();
        // The first refresh must return a refresh token different from the one it used.
        library.getAccessTokenByRefreshToken(refreshToken, refreshed);
        JSONObject tokens = new JSONObject(refreshed.await().success).getJSONObject("accessTokenDto");
        assertNotEquals(refreshToken, tokens.getString("refreshToken"));

        Answer again = new Answer();
        // Reusing the old refresh token is refused with 401, so each refresh token works only
        // once.
        library.getAccessTokenByRefreshToken(refreshToken, again);
        assertEquals(Integer.valueOf(401), again.await().failCode);
    }
}
