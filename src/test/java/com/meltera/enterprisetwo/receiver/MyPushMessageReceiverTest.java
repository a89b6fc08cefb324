/*
 * Drives the app's push handling end to end against a TestServer rule. Each test starts bound and
 * logged in, makes the server send a push to this device, hands it to the receiver through
 * PushSession and then checks the app state that results. The cases are: logout after a password
 * change elsewhere, removal of this device, a push held back by the lock screen, a push held
 * behind a notification while another app is in front, and the one push type that still gets
 * through once logged out. BaseSecurityActivity.running and IDPMainActivity.instance2 are static,
 * so setUp and tearDown reset them between tests.
 */
package com.meltera.enterprisetwo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.login.ScanLoginActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testsupport.LoggedInUser;
import testsupport.PushSession;
import testsupport.TestServer;
import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyPushMessageReceiverTest {

    @Rule
    public TestServer rule = new TestServer();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binding and login run before every test, so each one starts from a logged-in session on
        // the server that the rule started.
        PushSession.bindAndLogin(rule);
        // No main screen is open here (one an earlier test of this JVM opened stays in this field).
        IDPMainActivity.instance2 = null;
    }

    @After
    public void tearDown() {
        // A test that sets running to true would otherwise leave it set for the next test in this
        // JVM.
        BaseSecurityActivity.running = false;
    }

    /**
     * Posts a form to the rule's server and returns the response body as text. With a null token
     * no Authorization header is sent, and try-with-resources closes the response after the body
     * is read.
     */
    private String post(String path, String token, FormBody form) throws Exception {
        Request.Builder request = new Request.Builder().url(rule.server.getBaseUrl() + path).post(form);
        if (token != null) {
            request.header("Authorization", "bearer " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void aPasswordChangedOnAnotherDeviceLogsThisOneOut() throws Exception {
        // This activity stays open while the push arrives and the dialog is looked up, and it is
        // finished at the end of the test.
        ScanLoginActivity open = Robolectric.buildActivity(ScanLoginActivity.class).setup().get();
        // A second device logs in as the same user and its token makes the password change, so the
        // push reports a change made on another device.
        String token = PushSession.otherPhoneLogsIn(rule, "phone-2", "phone-2-push");
        post("/api/enterprise/mobile/password/modify", token, new FormBody.Builder()
                .add("oldPwd", "Zs@123456").add("newPwd", "Zs@654321").add("reNewPwd", "Zs@654321").build());

        // The push result is null here; the logout effects are checked only after the dialog's
        // button is clicked below.
        assertNull(PushSession.deliverPush(PushSession.lastPushToThisDevice(rule)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_app_password_alter_dialog).performClick();

        assertFalse(AppPreferences.getBooleanObject(app, "islogin_status"));
        assertNull(AccessTokenDto.getAccessTokenDto(app).accessToken);
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        open.finish();
    }

    @Test
    public void aDeviceRemovedOnTheWebPageIsLoggedOutAndEndsItsSession() throws Exception {
        ScanLoginActivity open = Robolectric.buildActivity(ScanLoginActivity.class).setup().get();
        String token = AccessTokenDto.getAccessTokenDto(app).accessToken;
        // The removed device id is this device's IMEI from TestServer, so the push that follows
        // concerns this phone.
        post("/api/enterprise/mobile/device/remove", token, new FormBody.Builder().add("deviceId", TestServer.IMEI).build());

        assertNull(PushSession.receivePush(rule));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_app_password_alter_dialog).performClick();

        // The token is not cleared at once after the click, so the looper is idled until it is
        // null before the rest is checked.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccessTokenDto.getAccessTokenDto(app).accessToken == null;
            }
        });
        assertFalse(AppPreferences.getBooleanObject(app, "islogin_status"));
        assertTrue(JPushInterface.isPushStopped(app));
        // Once the device is removed the server refuses its old token: the body of the setting
        // call contains 401.
        assertTrue(post("/api/enterprise/mobile/enterprise/setting", token, new FormBody.Builder().build()).contains("401"));
        // The push count to this registration ID is the same before and after a new two-factor
        // request, so the server sends nothing more to a removed device.
        int pushes = rule.server.pushesTo(JPushInterface.getRegistrationID(app)).size();
        rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        assertEquals(pushes, rule.server.pushesTo(JPushInterface.getRegistrationID(app)).size());
        open.finish();
    }

    @Test
    public void behindTheLockScreenThePushWaitsForTheUnlock() throws Exception {
        String userId = IDPUser.getIDPUser(app).userId;
        UserLoginAndLockManager locks = new UserLoginAndLockManager(app);
        // A saved gesture for the logged-in user plus running set to true is the lock-screen case
        // this test covers.
        locks.saveGesture(userId, 1, "01258");
        BaseSecurityActivity.running = true;
        String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        String message = PushSession.lastPushToThisDevice(rule);

        // Instead of being handled, the message is kept through UserLoginAndLockManager and the
        // isNotification flag is set.
        assertNull(PushSession.deliverPush(message));
        assertEquals(message, locks.getPushInfo().getMessage());
        assertTrue(AppPreferences.getBoolean(app, "isNotification"));

        GestureActivity lockScreen = Robolectric.buildActivity(GestureActivity.class).create().get();
        // Unlocking replays the kept message by starting a service with it in the "message" extra,
        // and clears the kept copy.
        lockScreen.handleAfterUnlock(lockScreen);
        Intent replay = Shadows.shadowOf(app).getNextStartedService();
        assertTrue(replay.getStringExtra("message").contains(verifyCode));
        assertNull(locks.getPushInfo().getMessage());
    }

    @Test
    public void inTheBackgroundThePushWaitsBehindANotification() throws Exception {
        // With another app's activity as the top task, the app counts itself as in the background
        // and shows the push as exactly one notification.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(activityManager).setTasks(Collections.singletonList(other));
        String verifyCode = rule.server.requestTwoFactor("zhangsan", "企业邮箱");

        assertNull(PushSession.deliverPush(PushSession.lastPushToThisDevice(rule)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());

        // The task list is emptied before the tap, so when the main screen opens no other app is
        // in front.
        Shadows.shadowOf(activityManager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        Intent tapped = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(IDPMainActivity.class.getName(), tapped.getComponent().getClassName());
        // Opening the main screen with the tapped intent may start other services first; the loop
        // below skips those without a "message" extra until it reaches the replayed push.
        Robolectric.buildActivity(IDPMainActivity.class, tapped).setup();
        Intent replay;
        do {
            replay = Shadows.shadowOf(app).getNextStartedService();
        } while (replay != null && replay.getStringExtra("message") == null);
        assertTrue(replay.getStringExtra("message").contains(verifyCode));
    }

    @Test
    public void loggedOutOnlyTheOtherDeviceLoginPushGetsThrough() throws Exception {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("other_device_login_action"));
        // Removing the stored user and clearing the login flag puts the app in the logged-out
        // state for this test.
        IDPUser.deleteIDPUserInfo(app);
        AppPreferences.putBoolean(app, "islogin_status", false);

        rule.server.requestTwoFactor("zhangsan", "企业邮箱");
        assertNull(PushSession.deliverPush(PushSession.lastPushToThisDevice(rule)));
        // A logged-out app drops the two-factor push, and no service is started for it.
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // A type 1103 push is still broadcast locally as other_device_login_action, which the
        // receiver registered above counts once.
        assertNull(PushSession.deliverPush("{\"type\":\"1103\"}"));
        assertEquals(1, heard.size());
    }
}
