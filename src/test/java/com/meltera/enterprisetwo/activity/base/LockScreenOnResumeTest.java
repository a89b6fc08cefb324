/*
 * Checks that a screen coming to the foreground opens the gesture lock only when the last unlock
 * is older than the idle time. setUp logs a user in through the test server, saves a gesture for
 * that user, clears from_login and resets LockScreenLauncher. Each test then sets unlock_time and
 * builds GestureManagerActivity, whose resume decides what to start.
 */
package com.meltera.enterprisetwo.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureManagerActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.LockScreenLauncher;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LockScreenOnResumeTest {

    @Rule
    public TestServer server = new TestServer();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        // Saves a gesture for the logged-in user, so the lock has a gesture to ask for.
        new UserLoginAndLockManager(app).saveGesture(userId, 1, "0125");
        AppPreferences.putBoolean(app, "from_login", false);
        // Clears LockScreenLauncher's static state, so an earlier test cannot change what this one
        // starts.
        LockScreenLauncher.reset();
    }

    private Intent startedOnResume() {
        // setup() reaches onResume, where the check runs; the lock screen, if there is one, is the
        // first activity the screen starts.
        Activity screen = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aScreenResumedAfterTheIdleTimeOpensTheGestureLock() {
        // Last unlock 5 * 60 * 1000 + 1000 = 301000 ms ago, one second past five minutes.
        AppPreferences.putLong(app, "unlock_time", System.currentTimeMillis() - 5 * 60 * 1000L - 1000);
        Intent next = startedOnResume();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aScreenResumedWithinTheIdleTimeStaysOpen() {
        // 60000 ms ago, well inside five minutes, so nothing is started.
        AppPreferences.putLong(app, "unlock_time", System.currentTimeMillis() - 60 * 1000L);
        assertNull(startedOnResume());
    }
}
