/*
 * Covers the two-factor login confirmation that arrives by push. Each test binds and logs in, asks
 * the server for a two-factor request, takes the last push sent to this device, delivers it and
 * builds the screen from the intent it starts. The outcome checked is the server's confirmation
 * result: "true" after approving by button or by shaking, still "pending" after rejecting, and
 * "false" kept when another device refused first. Approval is also checked when the stored access
 * token is stale before each push.
 */
package com.meltera.enterprisetwo.activity.pushconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.domain.AccessTokenDto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Auth2FactorActivityTest {

    @Rule
    public TestServer rule = new TestServer();

    @Before
    public void setUp() throws Exception {
        PushSession.bindAndLogin(rule);
    }

    /** The server's two-factor push, received by the app: the screen it opens. */
    private Auth2FactorActivity receivePush(String verifyCode) {
        // The push must carry the verify code the server issued, which ties the screen to this
        // very request.
        String message = PushSession.lastPushToThisDevice(rule);
        assertTrue(message.contains(verifyCode));
        Intent started = PushSession.deliverPush(message);
        assertEquals(Auth2FactorActivity.class.getName(), started.getComponent().getClassName());
        // The delivered push has to start this screen and no other; its intent then supplies the
        // extras the screen shows.
        return Robolectric.buildActivity(Auth2FactorActivity.class, started).setup().get();
    }

    @Test
    public void pushedLoginIsApprovedOnTheServer() throws Exception {
        final String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        final Auth2FactorActivity activity = receivePush(verifyCode);

        assertEquals("企业邮箱", ((TextView) activity.findViewById(R.id.tv_application_name)).getText().toString());
        // The application name and origin shown come from the push's contents.
        assertEquals("127.0.0.1", ((TextView) activity.findViewById(R.id.tv_auth2_ip)).getText().toString());
        activity.findViewById(R.id.auth_2_factor_btn_accept).performClick();

        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll runs main-thread tasks due within the next second, so work the screen
                // schedules with a delay also gets to run before the check.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // Both must hold: the server has recorded approval and the screen has closed
                // itself.
                return "true".equals(rule.server.confirmationResult(verifyCode)) && activity.isFinishing();
            }
        });
    }

    /** The access token runs out before each of two pushes: each time it is refreshed and the approval goes through. */
    @Test
    public void anExpiredTokenIsRefreshedForEveryPush() throws Exception {
        // Two rounds show the renewal is not a one-off: the second stale token, different from the
        // first, is set after one renewal has already stored new tokens.
        for (int i = 0; i < 2; i++) {
            AccessTokenDto tokens = AccessTokenDto.getAccessTokenDto(RuntimeEnvironment.getApplication());
            // Only the access token is replaced; the other stored fields stay as they were.
            tokens.accessToken = "expired-" + i;
            AccessTokenDto.storeAccessTokenDtoInfo(RuntimeEnvironment.getApplication(), tokens);
            final String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");
            receivePush(verifyCode).findViewById(R.id.auth_2_factor_btn_accept).performClick();

            LoggedInUser.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "true".equals(rule.server.confirmationResult(verifyCode));
                }
            });
        }
    }

    @Test
    public void aHardShakeApprovesToo() throws Exception {
        // The accelerometer is registered with the shadow sensor manager before the push arrives,
        // so it exists when the screen starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Shadows.shadowOf(sensors).addSensor(accelerometer);
        final String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        receivePush(verifyCode);

        // A reading with only gravity on the z axis must not answer the request; the server still
        // reports pending.
        SensorEvent still = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build();
        Shadows.shadowOf(sensors).sendSensorEventToListeners(still);
        assertEquals("pending", rule.server.confirmationResult(verifyCode));

        // Adding -18 on the x axis to the same gravity counts as a hard shake and approves the
        // request.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{-18f, 0f, 9.8f}).build();
        Shadows.shadowOf(sensors).sendSensorEventToListeners(shake);
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(rule.server.confirmationResult(verifyCode));
            }
        });
    }

    @Test
    public void rejectClosesWithoutAnswering() throws Exception {
        String verifyCode = rule.server.requestTwoFactor("zhangsan", "办公系统");
        Auth2FactorActivity activity = receivePush(verifyCode);

        activity.findViewById(R.id.auth_2_factor_btn_reject).performClick();

        // Both checks run straight after the click: the screen closes at once and no answer has
        // reached the server.
        assertTrue(activity.isFinishing());
        assertEquals("pending", rule.server.confirmationResult(verifyCode));
    }

    /** Refused on the user's tablet first: approving on this phone fails and the refusal stays. */
    @Test
    public void aRequestAnsweredOnAnotherDeviceFailsHere() throws Exception {
        final String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        final Auth2FactorActivity activity = receivePush(verifyCode);
        String tablet = PushSession.otherPhoneLogsIn(rule, "tablet-01", "push-tablet-01");
        // The tablet answers with its own session through the confirm endpoint, refusing the
        // request before this phone acts.
        PushSession.post(rule, "/api/enterprise/mobile/push/confirm", tablet,
                new FormBody.Builder().add("verifyCode", verifyCode).add("result", "false").build());

        activity.findViewById(R.id.auth_2_factor_btn_accept).performClick();

        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.string_auth_failed1).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // This phone's failed approval does not overwrite the earlier refusal.
        assertEquals("false", rule.server.confirmationResult(verifyCode));
    }
}
