/*
 * Drives one-time-login and two-factor QR codes from a bare host activity through QRCodeHandler,
 * then checks what the test server records as scan confirmations. Before each test, setUp logs a
 * session in against the TestServer rule and builds the host activity. issued asks the server for
 * a QR text and decrypts its info with the authKey carried in the same JSON. scan routes a code
 * through the handler and builds QRHandleActivity from the intent the handler started. For
 * one-time codes, waitForConfirmation polls until the server holds exactly one confirmation and
 * the screen is finishing; for two-factor codes, the tests instead poll the server, since the
 * handler confirms those without opening QRHandleActivity.
 */
package com.meltera.enterprisetwo.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;
import unnamed.AesUtils;
import unnamed.QRCodeHandler;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QRHandleActivityTest {

    /**
     * JUnit builds a fresh test instance, and so a fresh rule, for each test method; every
     * assertion reads rule.server's recorded confirmations.
     */
    @Rule
    public TestServer rule = new TestServer();

    /**
     * Plain activity standing in for the home screen: QRCodeHandler starts activities from it, and
     * the expired-token test reads and writes the stored token through it as a Context.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        PushSession.bindAndLogin(rule);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The info of a one-time-login QR the server issued, decrypted with its own authKey. */
    private JSONObject issued(String type) throws Exception {
        // The QR text is JSON whose info field is ciphertext; decrypting it with the authKey from
        // the same object gives the issued login info, such as oneTimeLoginCode for a null type,
        // or code, type and url for OTP.
        JSONObject qr = new JSONObject(rule.server.oneTimeLoginQrText(type));
        return new JSONObject(AesUtils.decrypt(qr.getString("info"), qr.getString("authKey")));
    }

    /** The scanned one-time-login code handed on as the home screen hands it on. */
    private QRHandleActivity scan(String code) {
        // With the one-time-login type, the handler is expected to start QRHandleActivity instead
        // of confirming on its own; getNextStartedActivity takes that intent off the shadow's
        // queue, so each scan consumes one started intent.
        new QRCodeHandler().handleQrCode(home, code, "oneTimeLoginType");
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(QRHandleActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent gives the screen exactly the extras the handler put in
        // it.
        return Robolectric.buildActivity(QRHandleActivity.class, started).setup().get();
    }

    private Map<String, Object> waitForConfirmation(final QRHandleActivity screen) throws Exception {
        // Waits for both the server's record and the finishing screen, so the test never reads
        // confirmations while the screen is still open; requiring exactly one then fails on a
        // double submit.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rule.server.scanConfirmations().isEmpty() && screen.isFinishing();
            }
        });
        assertEquals(1, rule.server.scanConfirmations().size());
        return rule.server.scanConfirmations().get(0);
    }

    @Test
    public void confirmingLogsTheWebPageIn() throws Exception {
        // A null type asks for a plain one-time-login QR.
        String code = issued(null).getString("oneTimeLoginCode");
        QRHandleActivity screen = scan(code);

        screen.findViewById(R.id.qr_web_login_tv_confirm).performClick();

        Map<String, Object> confirmation = waitForConfirmation(screen);
        // A plain code goes to the onetimelogin path with the raw code and the logged-in user's
        // name.
        assertEquals("/api/enterprise/mobile/onetimelogin", confirmation.get("path"));
        assertEquals(code, confirmation.get("qrContent"));
        assertEquals("zhangsan", confirmation.get("username"));
    }

    @Test
    public void aPlatformCodeIsConfirmedAtItsOwnServerWithAnOtp() throws Exception {
        JSONObject info = issued("OTP");
        // A platform code is the decrypted code, type and url joined with '&'; the server must
        // receive this joined string unchanged as qrContent.
        String code = info.getString("code") + "&" + info.getString("type") + "&" + info.getString("url");
        QRHandleActivity screen = scan(code);

        screen.findViewById(R.id.qr_web_login_tv_confirm).performClick();

        Map<String, Object> confirmation = waitForConfirmation(screen);
        assertEquals("/api/enterprise/mobile/onetimelogin/platform", confirmation.get("path"));
        assertEquals(code, confirmation.get("qrContent"));
        assertEquals("zhangsan", confirmation.get("username"));
        // The platform confirmation also carries secret, which must be exactly six digits.
        assertTrue(String.valueOf(confirmation.get("secret")).matches("\\d{6}"));
    }

    @Test
    public void cancelClosesWithoutConfirming() {
        // Cancel never sends the code, so any string works here; it only has to route to
        // QRHandleActivity.
        QRHandleActivity screen = scan("otl-654321");

        // The _1 variant of the confirm view acts as cancel: the screen must finish with no
        // confirmation recorded.
        screen.findViewById(R.id.qr_web_login_tv_confirm_1).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(rule.server.scanConfirmations().isEmpty());
    }

    @Test
    public void aScannedTwoFactorCodeIsConfirmed() throws Exception {
        // With the 2factor_login type, the handler confirms the server-issued verify code itself,
        // so this test polls the server instead of a screen.
        String verifyCode = rule.server.requestTwoFactor("zhangsan", "办公系统");
        new QRCodeHandler().handleQrCode(home, verifyCode, "2factor_login");

        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rule.server.scanConfirmations().isEmpty();
            }
        });
        assertEquals("/api/enterprise/mobile/qr_code/confirm", rule.server.scanConfirmations().get(0).get("path"));
        assertEquals(verifyCode, rule.server.scanConfirmations().get(0).get("verifyCode"));
        // confirmationResult is the outcome the server stored for that verify code; "true" means
        // it was accepted.
        assertEquals("true", rule.server.confirmationResult(verifyCode));
    }

    @Test
    public void aScannedTwoFactorCodeIsConfirmedEachTimeTheTokenHadExpired() throws Exception {
        // Two rounds, each of which overwrites the stored access token with a distinct expired-N
        // value before scanning, so the confirmation has to succeed the first time and again on a
        // second expired token.
        for (int i = 1; i <= 2; i++) {
            AccessTokenDto token = AccessTokenDto.getAccessTokenDto(home);
            token.accessToken = "expired-" + i;
            AccessTokenDto.storeAccessTokenDtoInfo(home, token);
            final String verifyCode = rule.server.requestTwoFactor("zhangsan", "办公系统");
            new QRCodeHandler().handleQrCode(home, verifyCode, "2factor_login");

            LoggedInUser.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits on this round's own verifyCode result, because confirmations from
                    // earlier rounds stay in the server's list.
                    return "true".equals(rule.server.confirmationResult(verifyCode));
                }
            });
        }
    }
}
