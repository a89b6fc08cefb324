/*
 * Tests the screen that shows pushed IdP application two-factor requests. setUp binds and logs in
 * zhangsan, then binds a second account, zs-ops, of the same application idp-vpn by posting an OTP
 * made from that account's secret. The test sends three pushes and checks three things: a later
 * request for the same account takes over that account's page, agree and refuse each reach the
 * server, and the screen finishes once no page is left.
 */
package com.meltera.enterprisetwo.action.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.otputils.OtpProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;
import unnamed.AesUtils;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IdpAppAuth2FactorActivityTest {

    @Rule
    public TestServer rule = new TestServer();

    @Before
    public void setUp() throws Exception {
        PushSession.bindAndLogin(rule);
        // A second account of the same IdP application in zhangsan's OTP list, bound with its QR's code.
        JSONObject qr = new JSONObject(PushSession.get(rule, "/public/idp_app/qr_code?applicationId=idp-vpn&username=zs-ops"));
        // The QR's details are AES-decrypted with its authKey to get otpSecret, and the OTP
        // generated from it goes into the form's otp field.
        String secret = new JSONObject(AesUtils.decrypt(qr.getString("details"), qr.getString("authKey"))).getString("otpSecret");
        FormBody form = new FormBody.Builder().add("applicationId", "idp-vpn").add("username", "zs-ops")
                .add("type", "ANDROID").add("isInaccessible", "false")
                .add("otp", new OtpProvider(RuntimeEnvironment.getApplication()).generateOtp(secret)).build();
        String token = AccessTokenDto.getAccessTokenDto(RuntimeEnvironment.getApplication()).accessToken;
        // The bearer token from the login in setUp authorises the bind, and a 200 reply means the
        // second account was accepted.
        Request request = new Request.Builder().url(rule.server.getBaseUrl() + "/api/enterprise/mobile/device/bind")
                .header("Authorization", "bearer " + token).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    private Intent push(String otpUsername) {
        rule.server.requestIdpTwoFactor("zhangsan", "idp-vpn", otpUsername);
        // Delivering the push returns the Intent the app starts, and the next line checks that it
        // targets this screen.
        Intent started = PushSession.deliverPush(PushSession.lastPushToThisDevice(rule));
        assertEquals(IdpAppAuth2FactorActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void eachAccountGetsOnePageAndEachPageIsAnswered() throws Exception {
        // The screen is built from the first push, and the later pushes must reach it, as the page
        // count below shows.
        final IdpAppAuth2FactorActivity screen =
                Robolectric.buildActivity(IdpAppAuth2FactorActivity.class, push("zhangsan")).setup().get();
        // This is the first zhangsan request; the next zhangsan push takes its place, so it is
        // never answered.
        final String replaced = verifyCodeOfLastPush();
        push("zhangsan");
        final String first = verifyCodeOfLastPush();
        push("zs-ops");
        final String second = verifyCodeOfLastPush();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_idp_app_auth2_factor);
        // There are two pages, one for zhangsan and one for zs-ops, not three, because both
        // zhangsan requests share one page.
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(0);
        // Page 0 holds zhangsan's latest request, and the wait lasts until the server records
        // "true" and that page is removed.
        pager.getChildAt(0).findViewById(R.id.btn_agree_auth2_factor).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(rule.server.confirmationResult(first)) && pager.getAdapter().getCount() == 1;
            }
        });

        // With the agreed page gone, child 0 is zs-ops' page; refusing it must record "false" and
        // finish the screen.
        pager.getChildAt(0).findViewById(R.id.btn_refuse_auth2_factor).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(rule.server.confirmationResult(second)) && screen.isFinishing();
            }
        });
        // The replaced request was never answered, so the server still holds it as "pending".
        assertEquals("pending", rule.server.confirmationResult(replaced));
    }

    private String verifyCodeOfLastPush() {
        String message = PushSession.lastPushToThisDevice(rule);
        // Keeps only the verifyCode value from the push text; if there is no match, replaceAll
        // returns the whole message unchanged.
        return message.replaceAll(".*\"verifyCode\":\"([^\"]+)\".*", "$1");
    }
}
