/*
 * Tests CustomLockView by sending synthetic touch streams to a view measured and laid out at 300
 * by 300 pixels, so each of the nine cells is 100 pixels square. Each callback of the completion
 * listener is recorded as a string in events, and the assertions compare the whole sequence. The
 * tests cover setting a pattern by drawing it twice, a path shorter than the minimum, a skipped
 * middle cell joining the path, wrong patterns counting down to an overwrite, and editing, which
 * verifies the old pattern before taking a new one.
 */
package com.meltera.enterprisetwo.gesturelock.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meltera.enterprisetwo.gesturelock.enums.LockMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomLockViewTest {

    private CustomLockView view;
    /**
     * Callback order matters: the assertions compare the list's toString, for example
     * "[again:0125, complete:0125]".
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Points array from the latest onComplete call.
     */
    private int[] completedPoints;

    @Before
    public void setUp() {
        view = new CustomLockView(RuntimeEnvironment.getApplication());
        // Exact 300-pixel specs and layout give the view the size that draw's pixel arithmetic
        // assumes; without them the view would have zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        // With a minimum of 4, a three-cell path yields "less:4".
        view.setPasswordMinLength(4);
        view.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
            @Override
            public void onComplete(String password, int[] p) {
                events.add("complete:" + password);
                completedPoints = p;
            }

            @Override
            public void onPointsLess(int minLength) {
                events.add("less:" + minLength);
            }

            @Override
            public void onPasswordError(String errorNumber) {
                events.add("error:" + errorNumber);
            }

            @Override
            public void onModeChanged(LockMode mode, String password, int[] p) {
                events.add("again:" + password);
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onAtypism() {
                events.add("atypism");
            }

            @Override
            public void onOverwrite() {
                events.add("overwrite");
            }
        });
    }

    /** Cells are 100 px wide; cell i has its centre at (50 + 100 * (i % 3), 50 + 100 * (i / 3)). */
    private void draw(int... cells) {
        // All events share one down time; event i is stamped t + i, and the UP comes last at t +
        // cells.length.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the gesture with ACTION_DOWN, and each later cell is reached
            // with ACTION_MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // For cell 5: x = 50 + 100 * (5 % 3) = 250 and y = 50 + 100 * (5 / 3) = 150.
            float x = 50 + 100 * (cells[i] % 3);
            float y = 50 + 100 * (cells[i] / 3);
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
        // The gesture ends with ACTION_UP at the last cell's centre.
        int last = cells[cells.length - 1];
        view.onTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP,
                50 + 100 * (last % 3), 50 + 100 * (last / 3), 0));
    }

    @Test
    public void settingTakesTheSameDrawnPathTwice() {
        view.setMode(LockMode.SETTING_PASSWORD);
        // The first drawing switches the mode and reports "again", and the identical second
        // drawing completes.
        draw(0, 1, 2, 5);
        draw(0, 1, 2, 5);
        assertEquals("[again:0125, complete:0125]", events.toString());
        assertArrayEquals(new int[]{0, 1, 2, 5}, completedPoints);
    }

    @Test
    public void aPathShorterThanTheMinimumIsRefused() {
        view.setMode(LockMode.SETTING_PASSWORD);
        draw(0, 1, 4);
        assertEquals("[less:4]", events.toString());
    }

    @Test
    public void aSkippedMiddlePointJoinsThePath() {
        view.setMode(LockMode.VERIFY_PASSWORD);
        view.setOldPassword("01258");
        // The move from 0 to 2 crosses cell 1, and the move from 2 to 8 crosses cell 5, so the
        // recorded password is 01258.
        draw(0, 2, 8);
        assertEquals("[complete:01258]", events.toString());
    }

    @Test
    public void wrongPatternsCountDownToOverwrite() {
        view.setMode(LockMode.VERIFY_PASSWORD);
        view.setOldPassword("0125");
        // With 2 tries allowed, the first wrong pattern reports one left ("error:1") and the
        // second reports "overwrite".
        view.setErrorNumber(2);
        draw(3, 4, 5, 8);
        draw(3, 4, 5, 8);
        assertEquals("[error:1, overwrite]", events.toString());
    }

    @Test
    public void editVerifiesTheOldPatternBeforeSettingANewOne() {
        view.setMode(LockMode.EDIT_PASSWORD);
        view.setOldPassword("0125");
        draw(0, 1, 2, 5);
        // The first drawing matches the old pattern ("start"), the second is taken as the new one
        // ("again"), and the third differs from it ("atypism").
        draw(6, 7, 8, 5);
        draw(6, 7, 8, 4);
        assertEquals("[start, again:6785, atypism]", events.toString());
    }
}
