package com.meltera.enterprisetwo.activity.pushconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.service.PushMessageHandleService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import testsupport.PushSession;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Auth2FactorActivityTest {

    @Rule
    public TestServer rule = new TestServer();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushSession.bindAndLogin(rule);
    }

    /** The server's push, delivered by the push client, handled by the service: the screen it opens. */
    private ActivityController<Auth2FactorActivity> receivePush(String verifyCode) {
        List<String> pushes = rule.server.pushesTo(JPushInterface.getRegistrationID(app));
        String message = pushes.get(pushes.size() - 1);
        assertTrue(message.contains(verifyCode));
        assertTrue(JPushInterface.deliverMessage(app, message, null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent serviceIntent = shadowApp.getNextStartedService();
        while (serviceIntent != null && serviceIntent.getStringExtra("message") == null) {
            serviceIntent = shadowApp.getNextStartedService();
        }
        Robolectric.buildService(PushMessageHandleService.class, serviceIntent).create().startCommand(0, 1);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Auth2FactorActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Auth2FactorActivity.class, started).setup();
    }

    @Test
    public void pushedLoginIsApprovedOnTheServer() throws Exception {
        final String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        final Auth2FactorActivity activity = receivePush(verifyCode).get();

        assertEquals("企业邮箱", ((TextView) activity.findViewById(R.id.tv_application_name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) activity.findViewById(R.id.tv_auth2_ip)).getText().toString());
        activity.findViewById(R.id.auth_2_factor_btn_accept).performClick();

        PushSession.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(rule.server.confirmationResult(verifyCode));
            }
        });
        PushSession.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void rejectClosesWithoutAnswering() throws Exception {
        String verifyCode = rule.server.requestTwoFactor("zhangsan", "办公系统");
        Auth2FactorActivity activity = receivePush(verifyCode).get();

        activity.findViewById(R.id.auth_2_factor_btn_reject).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("pending", rule.server.confirmationResult(verifyCode));
    }
}
