/*
 * Robolectric tests of the screen that a push message opens for a sync between the user's devices.
 * Before every test a push session is bound and logged in through the test server rule. receive
 * then turns a push into the Intent the app starts, checks that it targets OtherDeviceSyActivity
 * and builds the screen from that Intent. One test drives a real sync request from a second
 * logged-in phone through the server; the other hands a bare message straight in and checks that
 * rows with no data are hidden.
 */
package com.meltera.enterprisetwo.action.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import testsupport.PushSession;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtherDeviceSyActivityTest {

    @Rule
    public TestServer rule = new TestServer();

    @Before
    public void setUp() throws Exception {
        // Every test starts from this bound, logged-in session, which receivePush and deliverPush
        // in receive work against.
        PushSession.bindAndLogin(rule);
    }

    private OtherDeviceSyActivity receive(String message) throws Exception {
        // A null message takes the push the server actually sent after an HTTP call; a non-null
        // message is delivered as given, without going through the server.
        Intent started = message == null ? PushSession.receivePush(rule) : PushSession.deliverPush(message);
        assertEquals(OtherDeviceSyActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the views are filled before the assertions
        // read them.
        return Robolectric.buildActivity(OtherDeviceSyActivity.class, started).setup().get();
    }

    private static String text(OtherDeviceSyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The user's other phone asks over HTTP; the server pushes the request to this one. */
    @Test
    public void syncRequestOfAnotherPhoneShowsItAndCloses() throws Exception {
        String otherPhone = PushSession.otherPhoneLogsIn(rule, "phone-2", "phone-2-push");
        PushSession.post(rule, "/api/enterprise/mobile/device/sync", otherPhone,
                new FormBody.Builder().add("deviceId", "phone-2").build());
        OtherDeviceSyActivity screen = receive(null);

        assertEquals(screen.getString(R.string.other_device_sy_request), text(screen, R.id.tv_other_device_sy_content));
        assertEquals("Pixel 9", text(screen, R.id.tv_other_device_sy_device));
        // Only the shape is checked (four-digit year down to seconds), since the value depends on
        // when the test runs.
        assertTrue(text(screen, R.id.tv_other_device_sy_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertFalse(rule.server.pushesTo("phone-2-push").toString().contains("1108"));
        screen.findViewById(R.id.btn_other_device_sy_confirm).performClick();
        // Confirming closes the screen: finish() sets isFinishing at once, without the rest of the
        // lifecycle being run.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncResultWithoutDetailsHidesTheirRows() throws Exception {
        // A message with only a type and no device or time fields, delivered directly.
        OtherDeviceSyActivity screen = receive("{\"type\":\"1109\"}");

        assertEquals(screen.getString(R.string.other_device_sy_result), text(screen, R.id.tv_other_device_sy_content));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_other_device_sy_device).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_other_device_sy_time).getVisibility());
    }
}
