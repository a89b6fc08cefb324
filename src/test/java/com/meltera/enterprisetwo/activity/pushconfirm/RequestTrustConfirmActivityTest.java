/*
 * Tests the screen where a bound device trusts or refuses a second phone of the same user. The new
 * phone applies over HTTP with its own push id; the push this device then gets must carry the
 * trust-request type and start the confirm screen, which shows the new phone's name. Accepting or
 * rejecting must close the screen and make the server push a reply of its own type to the new
 * phone's push id.
 */
package com.meltera.enterprisetwo.activity.pushconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RequestTrustConfirmActivityTest {

    /**
     * The push id the new phone registers with; pushes sent to it are how the test sees the
     * answer.
     */
    private static final String NEW_DEVICE_PUSH_ID = "new-device-push-id";

    @Rule
    public TestServer rule = new TestServer();

    @Before
    public void setUp() throws Exception {
        PushSession.bindAndLogin(rule);
    }

    /** A second phone logs in as zhangsan and asks to be trusted; this device gets the push. */
    private RequestTrustConfirmActivity newDeviceAsks() throws Exception {
        FormBody form = new FormBody.Builder().add("username", "zhangsan").add("password", "Zs@123456")
                .add("deviceId", "phone-2").add("deviceName", "Pixel 9").add("type", "ANDROID")
                .add("pushRegistrationId", NEW_DEVICE_PUSH_ID).build();
        Request request = new Request.Builder()
                .url(rule.server.getBaseUrl() + "/api/enterprise/mobile/device/apply").post(form).build();
        // Try-with-resources closes the response; a non-200 code fails the test before any push is
        // looked for.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        String message = PushSession.lastPushToThisDevice(rule);
        assertTrue(message.contains("\"type\":\"1102\""));
        Intent started = PushSession.deliverPush(message);
        assertEquals(RequestTrustConfirmActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RequestTrustConfirmActivity.class, started).setup().get();
    }

    /**
     * Polls until the screen has closed and the first push queued for the new phone has the
     * expected type; each poll also runs main-thread tasks due within a second. Only the first
     * push is inspected.
     */
    private void waitForAnswerToNewDevice(final String type, final RequestTrustConfirmActivity screen) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                List<String> pushes = rule.server.pushesTo(NEW_DEVICE_PUSH_ID);
                return screen.isFinishing() && !pushes.isEmpty() && pushes.get(0).contains("\"type\":\"" + type + "\"");
            }
        });
    }

    @Test
    public void acceptingTrustsTheNewDevice() throws Exception {
        RequestTrustConfirmActivity screen = newDeviceAsks();
        // Checked with startsWith, so the shown name may carry more text after the device name
        // sent in the application.
        assertTrue(((TextView) screen.findViewById(R.id.teldevice_name)).getText().toString().startsWith("Pixel 9"));

        screen.findViewById(R.id.auth_2_factor_btn_accept).performClick();

        waitForAnswerToNewDevice("1103", screen);
    }

    @Test
    public void rejectingRefusesTheNewDevice() throws Exception {
        RequestTrustConfirmActivity screen = newDeviceAsks();

        screen.findViewById(R.id.auth_2_factor_btn_reject).performClick();

        waitForAnswerToNewDevice("1104", screen);
    }
}
