/*
 * Exercises the gesture lock: turning it on and off and changing it from GestureManagerActivity,
 * unlocking with it, falling back after five wrong patterns, holding a push until unlock, and
 * unlocking by SMS code. setUp logs a user in and resets the allowed gesture errors. Each test
 * then stores the lock state through UserLoginAndLockManager before building the screen, and reads
 * it back afterwards. Patterns are drawn by feeding synthetic touch events into the lock view: a
 * test passes cell indices, and the stored gesture is those indices as a string, so cells 0, 1, 2,
 * 5 become "0125". Screens started by another screen are built from the Intent the shadow
 * recorded.
 */
package com.meltera.enterprisetwo.activity.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.gesturelock.view.CustomLockView;
import com.meltera.enterprisetwo.service.PushMessageHandleService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import testsupport.LoggedInUser;
import testsupport.TestServer;
import unnamed.AppPreferences;
import unnamed.VpnConfigStore;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GestureActivityTest {

    /**
     * A rule field is made again for each test, so each test has its own server to log in against
     * and to query for SMS codes.
     */
    @Rule
    public TestServer server = new TestServer();

    private Application app;
    private UserLoginAndLockManager locks;
    /**
     * Holds the logged-in user's id, the key under which every lock state in these tests is saved
     * and read.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        userId = LoggedInUser.login(server.server, "zhangsan", "Zs@123456").userInfo.userId;
        locks = new UserLoginAndLockManager(app);
        // As a password login does (LoginFragmentTwo.onLoginSuccess).
        AppPreferences.setGestureErrorNumber(app, AppPreferences.defaultGestureErrorNumber);
    }

    /**
     * setup() runs create, start and resume, so the returned activity is on screen and ready for
     * touches.
     */
    private GestureActivity start(Intent intent) {
        ActivityController<GestureActivity> controller = Robolectric.buildActivity(GestureActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * A non-null flag becomes a boolean extra set to true; null opens the plain lock screen.
     */
    private GestureActivity start(String flag) {
        Intent intent = new Intent(app, GestureActivity.class);
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        return start(intent);
    }

    /** Cells are 100 px wide on a 300 px square view. */
    private static void draw(GestureActivity activity, int... cells) {
        CustomLockView view = (CustomLockView) activity.findViewById(R.id.lv_lock);
        // The view is measured and laid out at 300 by 300 first, so that its cells sit where the
        // touch coordinates below expect them.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell c is at column c % 3 and row c / 3, and is touched at its centre. For example,
            // cell 5 gives x = 50 + 100 * 2 = 250 and y = 50 + 100 * 1 = 150. The first cell is
            // sent as ACTION_DOWN and the rest as ACTION_MOVE, with event times one millisecond
            // apart.
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action,
                    50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
        int last = cells[cells.length - 1];
        // ACTION_UP on the last cell ends the pattern, so each call to draw submits one complete
        // pattern.
        view.onTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP,
                50 + 100 * (last % 3), 50 + 100 * (last / 3), 0));
    }

    private static String hint(GestureActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void setFromTheManagerThenUnlockWithIt() {
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        CheckBox box = (CheckBox) manager.findViewById(R.id.chk_gesture);
        // With no lock saved, the checkbox starts unchecked, and a click opens GestureActivity
        // marked isFromLockType to set a new pattern.
        assertFalse(box.isChecked());
        box.performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLockType", false));

        GestureActivity setting = start(next);
        draw(setting, 0, 1, 2, 5);
        // The first drawing only asks for the pattern again. The second, equal drawing finishes
        // the screen and saves lock type 1 with "0125".
        assertEquals(setting.getString(R.string.psd_again), hint(setting));
        draw(setting, 0, 1, 2, 5);
        assertTrue(setting.isFinishing());
        UserState state = locks.getUserState(userId);
        assertEquals(1, state.getLockType());
        assertEquals("0125", state.getGesture());

        AppPreferences.putLong(app, "unlock_time", 0L);
        BaseSecurityActivity.clearSecurityLock();
        GestureActivity lock = start((String) null);
        // Cell 4 in place of cell 5 makes the pattern wrong. One error leaves 4 tries, which the
        // hint shows, and the screen stays open.
        draw(lock, 0, 1, 2, 4);
        assertFalse(lock.isFinishing());
        assertEquals(String.format(lock.getString(R.string.pad_error_print_number), "4"), hint(lock));
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertTrue(BaseSecurityActivity.isSecurityLocked());
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong(app, "unlock_time") < 60000);
    }

    @Test
    public void changeVerifiesTheOldPatternThenTakesTheNewOneTwice() {
        locks.saveGesture(userId, 1, "0125");
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        manager.findViewById(R.id.rl_alter_gesture).performClick();
        GestureActivity activity = start(shadowOf(manager).getNextStartedActivity());
        assertEquals(activity.getString(R.string.verification_gesture),
                ((TextView) activity.findViewById(R.id.tv_text)).getText().toString());
        draw(activity, 0, 1, 2, 5);
        draw(activity, 6, 7, 8, 5);
        draw(activity, 6, 7, 8, 5);
        assertTrue(activity.isFinishing());
        assertEquals("6785", locks.getUserState(userId).getGesture());
        assertEquals(1, locks.getUserState(userId).getLockType());
    }

    @Test
    public void uncheckingInTheManagerVerifiesThenTurnsTheLockOff() {
        locks.saveGesture(userId, 1, "0125");
        GestureManagerActivity manager = Robolectric.buildActivity(GestureManagerActivity.class).setup().get();
        CheckBox box = (CheckBox) manager.findViewById(R.id.chk_gesture);
        assertTrue(box.isChecked());
        box.performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isFromGestureManager", false));

        GestureActivity activity = start(next);
        draw(activity, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(0, locks.getUserState(userId).getLockType());
    }

    @Test
    public void fiveWrongPatternsFallBackToThePasswordCheckedByTheServer() throws Exception {
        locks.saveGesture(userId, 1, "0125");
        final GestureActivity activity = start((String) null);
        for (int i = 0; i < 5; i++) {
            draw(activity, 3, 4, 5, 8);
        }
        // Five wrong patterns use up the tries reset in setUp. They mark the user's five-error
        // state as 1 and open the password dialog.
        assertEquals(1, locks.getUserState(userId).getFiveGesture());

        // The password dialog of BaseSecurityActivity.showBindDialog: a wrong password is refused.
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        final EditText password = (EditText) dialog.findViewById(R.id.authenticate_et_password);
        password.setText("wrong-password");
        dialog.findViewById(R.id.tv_sure_authenticate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.psw_incorrect).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong password, refused by the server, leaves both the screen and the gesture lock in
        // place.
        assertFalse(activity.isFinishing());
        assertEquals(1, locks.getUserState(userId).getLockType());

        password.setText("Zs@123456");
        dialog.findViewById(R.id.tv_sure_authenticate_dialog).performClick();
        LoggedInUser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        UserState state = locks.getUserState(userId);
        // The right password turns the gesture lock off and clears the five-error state.
        assertEquals(0, state.getLockType());
        assertEquals(0, state.getFiveGesture());
    }

    @Test
    public void atLoginFiveWrongPatternsOfferThePasswordLoginInstead() {
        locks.saveGesture(userId, 1, "0125");
        // Opened from login, the same five errors set the overwrite hint. They also open a dialog
        // leading back to the password login, instead of the password dialog.
        GestureActivity activity = start("fromByLogin");
        for (int i = 0; i < 5; i++) {
            draw(activity, 3, 4, 5, 8);
        }
        assertEquals(activity.getString(R.string.psd_overwirte_number), hint(activity));
        assertEquals(1, locks.getUserState(userId).getFiveGesture());

        // ForgetPasswordDialog: its entry sends the user back to the password login.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.hint_five_error_gesture),
                ((TextView) dialog.findViewById(R.id.tv_dialog_forget_psw_content)).getText().toString());
        dialog.findViewById(R.id.ll_forget_psw).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushArrivingWhileTheLockScreenIsUpIsHandledAfterTheUnlock() {
        locks.saveGesture(userId, 1, "0125");
        GestureActivity lock = start((String) null);
        String message = "{\"type\":\"1101\",\"verifyCode\":\"v-1\"}";
        // The push is delivered while the lock screen is up. The app only records isNotification
        // and starts no service yet.
        JPushInterface.deliverMessage(app, message, "{}");
        ShadowLooper.idleMainLooper();
        assertTrue(AppPreferences.getBoolean(app, "isNotification"));
        assertNull(shadowOf(app).getNextStartedService());

        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        // Unlocking starts PushMessageHandleService with the held message unchanged and leaves the
        // stored push info with no time.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushMessageHandleService.class.getName(), service.getComponent().getClassName());
        assertEquals(message, service.getStringExtra("message"));
        assertNull(locks.getPushInfo().getDatetime());
    }

    /** With the SPG certificate, "forgot the gesture" offers the SMS code sent to the phone instead. */
    @Test
    public void withTheSpgCertificateAForgottenGestureIsUnlockedByTheSmsCode() throws Exception {
        locks.saveGesture(userId, 1, "0125");
        VpnConfigStore.saveVendor(app, "SPG");
        AppPreferences.putBoolean(app, "SPG_Cert_Status", true);
        final GestureActivity activity = start((String) null);
        activity.findViewById(R.id.forget_my_gesture).performClick();

        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        dialog.findViewById(R.id.tv_tel_code_get_code).performClick();
        // The SMS code is read back from the server and typed in. The dialog then unlocks the
        // screen and the gesture lock ends turned off (lock type 0).
        LoggedInUser.waitFor(() -> server.server.lastSmsCode("zhangsan") != null);
        ((EditText) dialog.findViewById(R.id.ed_tel_code_verify)).setText(server.server.lastSmsCode("zhangsan"));
        dialog.findViewById(R.id.but_tel_code_ok).performClick();
        LoggedInUser.waitFor(() -> activity.isFinishing());
        assertEquals(0, locks.getUserState(userId).getLockType());
    }
}
