/*
 * Exercises voice unlocking through LockScreenLauncher, which starts VoicePrintActivity in unlock
 * mode (type 2003). It also exercises registration through VoicePrintManagerActivity, which starts
 * the same activity in registration mode (type 1002). Recording and verification run
 * asynchronously, so every step polls with LoggedInUser.waitFor. The user's lock type is 4 while a
 * voiceprint is in use and goes back to 0 after deletion. Each successful unlock renews the
 * "unlock_time" preference, which waitUntilFinishing checks.
 */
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
import com.meltera.enterprisetwo.activity.set.SecurityCenterActivity;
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
 * The voice lock screen: without a voice model it says so and the login password unlocks it; a
 * voiceprint registered through the voiceprint settings unlocks it until it is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoicePrintActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private String userId;

    @Before
    public void setUp() throws Exception {
        userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        // The recording permission is granted so a long press starts recording instead of a
        // permission request.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
    }

    private static VoicePrintActivity lockScreen() {
        // The launcher's state is reset first, then the launch runs from a plain host activity
        // whose recorded intent builds the lock screen.
        LockScreenLauncher.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenLauncher.launch(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VoicePrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2003, next.getIntExtra("type", 0));
        return Robolectric.buildActivity(VoicePrintActivity.class, next).setup().get();
    }

    /**
     * Polls until the view's text equals the given string; contentEquals compares the CharSequence
     * directly.
     */
    private static void waitForText(final Activity activity, final int view, final String text) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.contentEquals(((TextView) activity.findViewById(view)).getText());
            }
        });
    }

    @Test
    public void withoutAVoiceModelTheVoiceLockScreenSaysSoAndThePasswordUnlocks() throws Exception {
        // Lock type 4 is set without registering a voice model, so voice verification cannot find
        // one.
        new UserLoginAndLockManager(app).updateLock(userId, 4, "");
        final VoicePrintActivity activity = lockScreen();
        // The lock screen shows an eight-character number prompt to speak even when no model
        // exists.
        assertEquals(8, ((TextView) activity.findViewById(R.id.tv_show_pwd)).getText().length());
        // A long press records and verifies; with no model, the not-found message appears and the
        // screen stays open.
        activity.findViewById(R.id.img_verify_voice).performLongClick();
        waitForText(activity, R.id.tv_show_msg, app.getString(R.string.msp_error_not_found));
        assertFalse(activity.isFinishing());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_unrecognize).getVisibility());
        activity.findViewById(R.id.tv_unrecognize).performClick();
        // unlock_time is zeroed before the password is sent, so waitUntilFinishing's check proves
        // the password unlock renewed it.
        AppPreferences.putLong(app, "unlock_time", 0L);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((EditText) dialog.findViewById(R.id.authenticate_et_password)).setText("Zs@123456");
        dialog.findViewById(R.id.tv_sure_authenticate_dialog).performClick();
        waitUntilFinishing(activity);
    }

    @Test
    public void aRegisteredVoiceprintUnlocksTheLockScreenUntilItIsDeleted() throws Exception {
        // The security centre keeps the lock type the voice screens announce.
        Robolectric.buildActivity(SecurityCenterActivity.class).setup();
        final VoicePrintManagerActivity manager = Robolectric.buildActivity(VoicePrintManagerActivity.class).setup().get();
        // The box starts an activity only after an asynchronous check, so the test polls before
        // reading the intent.
        manager.findViewById(R.id.chk_voice).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).peekNextStartedActivity() != null;
            }
        });
        // No model yet, so the box opens the registration: three number passwords, one sample each.
        Intent register = shadowOf(manager).getNextStartedActivity();
        assertEquals(1002, register.getIntExtra("type", 0));
        final VoicePrintActivity registering = Robolectric.buildActivity(VoicePrintActivity.class, register).setup().get();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) registering.findViewById(R.id.tv_number_secret)).getText().length() > 0;
            }
        });
        // Each long press records one sample; the prompt moves to step 2 and then step 3, and the
        // third sample completes registration.
        for (int step : new int[]{R.string.tv_voice_register1_2, R.string.tv_voice_register1_3}) {
            registering.findViewById(R.id.img_verify_voice).performLongClick();
            waitForText(registering, R.id.tv_voice_register2, app.getString(step));
        }
        registering.findViewById(R.id.img_verify_voice).performLongClick();
        waitUntilFinishing(registering);
        // A completed registration sets the user's lock type to 4.
        assertEquals(4, new UserLoginAndLockManager(app).getUserState(userId).getLockType());

        VoicePrintActivity lock = lockScreen();
        lock.findViewById(R.id.img_verify_voice).performLongClick();
        waitUntilFinishing(lock);

        manager.findViewById(R.id.rl_delete_voice).performClick();
        // The delete confirmation dialog must be accepted; the lock type then returns to 0 once
        // the success toast appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_certificate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.delete_voice_succeed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, new UserLoginAndLockManager(app).getUserState(userId).getLockType());
    }

    /**
     * Waits for the screen to finish, then requires unlock_time to be less than 60 seconds old.
     */
    private static void waitUntilFinishing(final Activity activity) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // renewed, so the lock screen does not come back at once
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong(RuntimeEnvironment.getApplication(), "unlock_time") < 60000);
    }
}
