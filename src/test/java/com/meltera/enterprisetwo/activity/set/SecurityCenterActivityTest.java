/*
 * Tests the security centre's list of login methods and its password-free login box. Both are
 * stored per user through UserLoginAndLockManager, which the tests also use to seed and read
 * state. In these tests, lock type 0 shows no method open, 1 (a saved gesture) shows the gesture
 * row open, and 2 shows the fingerprint row open. Switching from an open method to another first
 * asks for confirmation, then verifies the old method before the new one is enabled. Row state is
 * read from a marker view inside each RecyclerView item, which only exists once the list has been
 * laid out.
 */
package com.meltera.enterprisetwo.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureManagerActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.gesturelock.view.CustomLockView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoggedInUser;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SecurityCenterActivityTest {

    /**
     * Adapter positions of the two rows these tests use; the list has six rows in all.
     */
    private static final int FINGERPRINT_ROW = 0;
    private static final int GESTURE_ROW = 1;

    @Rule
    public TestServer server = new TestServer();

    private Application app;
    /**
     * Created after login so that it reads and writes the same per-user records the screens use.
     */
    private UserLoginAndLockManager locks;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The logged-in user's ID is the key for every lock and certificate record read or written
        // below.
        userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        locks = new UserLoginAndLockManager(app);
    }

    private SecurityCenterActivity start() {
        return Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
    }

    /**
     * Robolectric does not lay out a RecyclerView by itself, so the list is measured 480 pixels
     * wide (up to 2000 tall) and laid out; otherwise the rows are not bound and
     * findViewHolderForAdapterPosition returns null.
     */
    private static View row(SecurityCenterActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_login_type);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row counts as open when its marker text view is VISIBLE; any other visibility counts as
     * closed.
     */
    private static boolean shownOpen(SecurityCenterActivity activity, int position) {
        return row(activity, position).findViewById(R.id.txt_show_item_list_needless_psw_login)
                .getVisibility() == View.VISIBLE;
    }

    /**
     * Asserts the most recent dialog is showing, then returns its content view so the dialog's
     * buttons can be found by ID.
     */
    private static View latestDialog() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /**
     * Reports fingerprint hardware with one enrolled finger, which the fingerprint path needs
     * before it will prompt; the enrolment test below sets only the hardware.
     */
    private static ShadowFingerprintManager sensor(Context context) {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Test
    public void choosingGestureWhileNothingIsOpenOpensTheGestureSettings() {
        SecurityCenterActivity activity = start();
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recycler_login_type)).getAdapter().getItemCount());
        assertFalse(shownOpen(activity, GESTURE_ROW));
        // With nothing open, a click on the gesture row goes straight to the gesture settings,
        // with no confirmation dialog.
        row(activity, GESTURE_ROW).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureManagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void choosingFingerprintWhileGestureIsOpenVerifiesTheGestureThenTheFinger() {
        // Seeds lock type 1 with the pattern 0125; the touches below draw the same cells, so
        // verification passes.
        locks.saveGesture(userId, 1, "0125");
        ShadowFingerprintManager sensor = sensor(app);
        SecurityCenterActivity activity = start();
        assertTrue(shownOpen(activity, GESTURE_ROW));

        row(activity, FINGERPRINT_ROW).performClick();
        // Confirming the switch starts gesture verification, flagged isFromChangeSecurity so the
        // gesture screen hands back to the security centre.
        latestDialog().findViewById(R.id.tv_scan_certificate_dialog).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isFromChangeSecurity", false));

        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, next).setup().get();
        CustomLockView lock = (CustomLockView) gesture.findViewById(R.id.lv_lock);
        // A 300x300 view gives 100-pixel cells; cell c is centred at x = 50 + 100*(c%3) and y = 50
        // + 100*(c/3), so cell 5 is at (250, 150), where ACTION_UP lands.
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
        int[] cells = {0, 1, 2, 5};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell gets ACTION_DOWN and the rest ACTION_MOVE, with event times one
            // millisecond apart from the same down time.
            lock.onTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
        lock.onTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 250, 150, 0));
        assertTrue(gesture.isFinishing());

        // The gesture's callback opens the fingerprint prompt; the finger is not recognised first.
        sensor.authenticationFails();
        // A failed finger leaves the gesture lock in place (type 1); only the following success
        // switches the user to type 2.
        ShadowLooper.idleMainLooper();
        assertEquals(1, locks.getUserState(userId).getLockType());
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals(2, locks.getUserState(userId).getLockType());
        assertTrue(shownOpen(activity, FINGERPRINT_ROW));
        assertFalse(shownOpen(activity, GESTURE_ROW));
    }

    @Test
    public void fingerprintNeedsAnEnrolledFinger() {
        SecurityCenterActivity activity = start();
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE))).setIsHardwareDetected(true);
        row(activity, FINGERPRINT_ROW).performClick();
        assertEquals(app.getString(R.string.device_not_have_finger), ShadowToast.getTextOfLatestToast());
        assertEquals(0, locks.getUserState(userId).getLockType());
    }

    @Test
    public void closingTheOpenMethodAfterConfirmingLeavesNoLock() {
        // Seeds the fingerprint lock (type 2); its pattern is empty because a fingerprint lock
        // needs none.
        locks.saveGesture(userId, 2, "");
        SecurityCenterActivity activity = start();
        assertTrue(shownOpen(activity, FINGERPRINT_ROW));
        row(activity, FINGERPRINT_ROW).performClick();
        // Confirming on the open method's own row turns it off, leaving type 0 with neither row
        // shown open.
        latestDialog().findViewById(R.id.tv_scan_certificate_dialog).performClick();
        assertEquals(0, locks.getUserState(userId).getLockType());
        assertFalse(shownOpen(activity, FINGERPRINT_ROW));
    }

    @Test
    public void passwordFreeLoginIsSwitchedOnAndOffWhenACertificateIsKept() {
        SecurityCenterActivity activity = start();
        CheckBox box = (CheckBox) activity.findViewById(R.id.chk_needless_psw_login);
        // No certificate yet and no SIM card: the certificate cannot be fetched.
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(app.getString(R.string.no_simid), ShadowToast.getTextOfLatestToast());

        // Once a certificate is saved for the user, the box toggles locally and stores the flag as
        // "1" or "0".
        AccountAndPTwelve cert = new AccountAndPTwelve();
        cert.setAccountUuid("acc-1");
        cert.setP12Data("cDEyLWRhdGE=");
        cert.setP12Pwd("pwd");
        locks.saveCertificate(userId, cert);
        box.performClick();
        assertTrue(box.isChecked());
        assertEquals("1", locks.getCertLoginFlag(userId));
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals("0", locks.getCertLoginFlag(userId));
    }
}
