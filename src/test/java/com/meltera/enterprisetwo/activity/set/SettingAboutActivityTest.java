/*
 * Opens each about-menu entry by clicking it and building the activity from the intent the click
 * recorded. The contact screen shows company details that come from the login, so a test user logs
 * in first. Feedback text is trimmed, prefixed with the username and a colon, and lands in the
 * test server's feedback list; blank text is never sent.
 */
package com.meltera.enterprisetwo.activity.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;

/** The about menu: the company's contact screen, the product screen and the feedback form. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingAboutActivityTest {

    @Rule
    public TestServer testServer = new TestServer();

    /**
     * Clicks the menu item and returns the intent Robolectric recorded, for building the next
     * screen.
     */
    private Intent open(SettingAboutActivity about, int itemId) {
        about.findViewById(itemId).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void contactShowsTheBoundCompanyAndFeedbackReachesTheServer() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();

        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
                open(about, R.id.tv_setting_connect)).setup().get();
        assertEquals("星河科技", ((TextView) contact.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("010-00000000", ((TextView) contact.findViewById(R.id.tv_company_phone)).getText().toString());
        // The product screen is only built, so this line fails the test only if creating that
        // screen throws.
        Robolectric.buildActivity(AboutIDPActivity.class, open(about, R.id.tv_setting_product_info)).setup();

        final AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class,
                open(about, R.id.tv_setting_advices)).setup().get();
        final EditText content = advice.findViewById(R.id.feedback_et_content);
        content.setText("  希望支持深色模式  ");
        advice.findViewById(R.id.feedback_btn_submit).performClick();
        // The input is cleared only after the server accepts the feedback, so an empty field marks
        // that the send finished.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getText().length() == 0;
            }
        });
        assertEquals(Collections.singletonList("zhangsan: 希望支持深色模式"), testServer.server.feedback());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        LoggedInUser.login(testServer.server, "zhangsan", "Zs@123456");
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) advice.findViewById(R.id.feedback_et_content)).setText("   ");
        advice.findViewById(R.id.feedback_btn_submit).performClick();
        // There is nothing to poll for when nothing should happen, so the test sleeps 300 ms and
        // idles the looper to let a send, if one was made, arrive first.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), testServer.server.feedback());
    }
}
