/*
 * Robolectric tests of FaceCameraActivity, both as the lock screen and as the registration screen,
 * with a user logged in through the test server before each test. One test sets the face lock type
 * and unlocks with the password dialog. The other registers a face in three frames from the face
 * manager, unlocks with it after a different face is refused, then deletes it. showFrame builds a
 * one-colour NV21 frame and feeds it through the camera's preview callback; answerDialog waits for
 * a dialog with a given hint and confirms it; waitUntilFinishing waits for the screen to close.
 */
package com.meltera.enterprisetwo.activity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.LockScreenLauncher;

/**
 * The face lock screen: the login password instead of the face, and a face registered through the
 * face settings, used at the lock screen and deleted. Frames reach the camera screen as the phone
 * delivers them, through the camera's preview callback.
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
        // Lock type 3, the value the face registration in the next test stores, makes the face
        // screen the lock.
        new UserLoginAndLockManager(app).updateLock(userId, 3, "");
        LockScreenLauncher.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // After the reset, a launch from a plain host activity starts the lock screen for the
        // stored lock type.
        LockScreenLauncher.launch(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FaceCameraActivity.class.getName(), next.getComponent().getClassName());

        final FaceCameraActivity activity = Robolectric.buildActivity(FaceCameraActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_unrecognize).getVisibility());
        activity.findViewById(R.id.tv_unrecognize).performClick();
        // Zeroed after the lock screen opened, so the final assertion can only pass if the
        // password unlock writes a fresh unlock time.
        AppPreferences.putLong(app, "unlock_time", 0L);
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
    public void aRegisteredFaceUnlocksTheLockScreenAnotherDoesNotAndTheFaceIsDeleted() throws Exception {
        // The security centre keeps the lock type the face screens announce.
        Robolectric.buildActivity(SecurityCenterActivity.class).setup();
        final FaceManagerActivity manager = Robolectric.buildActivity(FaceManagerActivity.class).setup().get();
        manager.findViewById(R.id.chk_face).performClick();
        // Polls with peek rather than get, so the intent stays queued for the line after the wait.
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).peekNextStartedActivity() != null;
            }
        });
        // No face is stored yet, so the box opens the registration: three shots of the same face.
        Intent register = shadowOf(manager).getNextStartedActivity();
        assertEquals(app.getString(R.string.face_regist), register.getStringExtra("title"));
        final FaceCameraActivity camera = Robolectric.buildActivity(FaceCameraActivity.class, register).setup().get();
        // The first two shots each end in a progress dialog that must be confirmed; the third ends
        // registration without a dialog.
        for (int shot : new int[]{R.string.face_progress_1, R.string.face_progress_2}) {
            showFrame(camera, USER_FACE);
            answerDialog(app.getString(shot));
        }
        showFrame(camera, USER_FACE);
        waitUntilFinishing(camera);
        // Registration leaves this user's lock type at 3.
        assertEquals(3, new UserLoginAndLockManager(app).getUserState(userId).getLockType());

        LockScreenLauncher.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenLauncher.launch(host);
        FaceCameraActivity lock = Robolectric.buildActivity(FaceCameraActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // A frame of a very different colour fails verification; the screen shows verify_failed
        // and stays open.
        showFrame(lock, OTHER_FACE);
        answerDialog(app.getString(R.string.verify_failed));
        assertFalse(lock.isFinishing());
        showFrame(lock, USER_FACE);
        waitUntilFinishing(lock);

        manager.findViewById(R.id.rl_delete_face).performClick();
        // Confirms the delete dialog; the delete_face_succeed toast marks the end, after which the
        // lock type is back to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_certificate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.delete_face_succeed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, new UserLoginAndLockManager(app).getUserState(userId).getLockType());
    }

    /**
     * Two colours far apart in brightness and hue, one for the registered face and one for a
     * stranger's.
     */
    private static final int USER_FACE = Color.rgb(200, 160, 140);
    private static final int OTHER_FACE = Color.rgb(40, 60, 120);

    /**
     * The front camera's next preview frame, in its NV21 format, shows one colour: a full-size
     * luma plane, then V and U for each 2 x 2 block. The screen arms its one-shot callback again
     * 300 ms after a dialog is answered.
     */
    private static void showFrame(FaceCameraActivity activity, int rgb) {
        // Advances the main looper by 300 ms, so the callback the screen re-arms after a dialog is
        // in place before the frame is delivered.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The private camera field is read by reflection; its preview size sets the frame's
        // dimensions.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);
        // NV21 takes width*height luma bytes plus half that again for chroma; a 640 x 480 preview
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma uses the BT.601 weights; for USER_FACE, 0.299*200 + 0.587*160 + 0.114*140 = 59.8 +
        // 93.92 + 15.96 = 169.68, rounded to 170.
        Arrays.fill(frame, 0, size.width * size.height, (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b));
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            // V comes before U in each pair, both offset by 128. For USER_FACE, V = 100 - 67.04 -
            // 11.34 + 128 = 149.62, giving 150, and U = -33.8 - 52.96 + 70 + 128 = 111.24, giving
            // 111. The byte cast keeps the unsigned bit pattern.
            frame[i] = (byte) Math.round(0.5f * r - 0.419f * g - 0.081f * b + 128);
            frame[i + 1] = (byte) Math.round(-0.169f * r - 0.331f * g + 0.5f * b + 128);
        }
        // Hands the frame to the callback the screen registered, as the camera does.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Waits for the screen's dialog with this text and goes on. */
    private void answerDialog(final String text) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog that is missing or no longer showing counts as no match, so the wait
                // goes on until the hint shows the expected text.
                TextView hint = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_hint_content);
                return hint != null && text.contentEquals(hint.getText());
            }
        });
        // Confirms with the same button id that the other dialogs in these tests use.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_certificate_dialog).performClick();
    }

    private static void waitUntilFinishing(final Activity activity) throws Exception {
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
