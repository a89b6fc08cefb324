package com.meltera.enterprisetwo.action.push;

import static org.junit.Assert.assertEquals;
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

import testsupport.PushSession;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtherDeviceSyActivityTest {

    @Rule
    public TestServer rule = new TestServer();

    @Before
    public void setUp() throws Exception {
        PushSession.bindAndLogin(rule);
    }

    private OtherDeviceSyActivity receive(String message) {
        Intent started = PushSession.deliverPush(message);
        assertEquals(OtherDeviceSyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OtherDeviceSyActivity.class, started).setup().get();
    }

    private static String text(OtherDeviceSyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void syncRequestShowsTheOtherDeviceAndCloses() {
        OtherDeviceSyActivity screen = receive("{\"type\":\"1108\",\"deviceName\":\"iPad Pro\",\"send_time\":\"2026-12-17 18:00\"}");

        assertEquals(screen.getString(R.string.other_device_sy_request), text(screen, R.id.tv_other_device_sy_content));
        assertEquals("iPad Pro", text(screen, R.id.tv_other_device_sy_device));
        assertEquals("2026-12-17 18:00", text(screen, R.id.tv_other_device_sy_time));
        screen.findViewById(R.id.btn_other_device_sy_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncResultWithoutDetailsHidesTheirRows() {
        OtherDeviceSyActivity screen = receive("{\"type\":\"1109\"}");

        assertEquals(screen.getString(R.string.other_device_sy_result), text(screen, R.id.tv_other_device_sy_content));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_other_device_sy_device).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_other_device_sy_time).getVisibility());
    }
}
