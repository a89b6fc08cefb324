package com.meltera.enterprisetwo.activity.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.LockScreenLauncher;

/**
 * The speech stand-in reports its cloud service unavailable (21001), so the voice lock screen
 * shows that error and the login password unlocks it instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoicePrintActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void theVoiceLockScreenShowsTheUnavailableServiceAndThePasswordUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        new UserLoginAndLockManager(app).updateLock(userId, 4, "");
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        LockScreenLauncher.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenLauncher.launch(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VoicePrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2003, next.getIntExtra("type", 0));

        final VoicePrintActivity activity = Robolectric.buildActivity(VoicePrintActivity.class, next).setup().get();
        assertEquals(8, ((TextView) activity.findViewById(R.id.tv_show_pwd)).getText().length());
        activity.findViewById(R.id.img_verify_voice).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("声纹服务不可用(错误码:21001)", ((TextView) activity.findViewById(R.id.tv_show_msg)).getText().toString());
        assertFalse(activity.isFinishing());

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
}
