package com.meltera.enterprisetwo.activity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.LockScreenLauncher;

/**
 * The server stand-in has no face service (/face/*), so only the screens' way around it runs
 * here: the password instead of the face, and registration refused cleanly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FaceCameraActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private Application app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
    }

    @Test
    public void theFaceLockScreenOpensAndTheLoginPasswordUnlocksIt() throws Exception {
        new UserLoginAndLockManager(app).updateLock(userId, 3, "");
        LockScreenLauncher.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenLauncher.launch(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FaceCameraActivity.class.getName(), next.getComponent().getClassName());

        final FaceCameraActivity activity = Robolectric.buildActivity(FaceCameraActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_unrecognize).getVisibility());
        activity.findViewById(R.id.tv_unrecognize).performClick();
        AppPreferences.putLong2(app, "unlock_time", 0L);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((EditText) dialog.findViewById(R.id.authenticate_et_password)).setText("Zs@123456");
        dialog.findViewById(R.id.tv_sure_authenticate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // renewed, so the lock screen does not come back at once
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong(app, "unlock_time") < 60000);
    }

    @Test
    public void turningFaceUnlockOnWithoutTheFaceServiceIsRefused() throws Exception {
        FaceManagerActivity activity = Robolectric.buildActivity(FaceManagerActivity.class).setup().get();
        final CheckBox box = (CheckBox) activity.findViewById(R.id.chk_face);
        assertFalse(box.isChecked());
        box.performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.network_error_can_not_user_face), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertEquals(0, new UserLoginAndLockManager(app).getUserState(userId).getLockType());
    }
}
