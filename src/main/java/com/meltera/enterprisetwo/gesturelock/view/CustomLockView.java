/*
 * Draws a 3×3 grid of points and turns a finger drag into an ordered list of point indices, then
 * checks the result against the current LockMode. onSizeChanged lays out the centres and radius.
 * onTouchEvent feeds each touch sample to touch(), which adds hit points and any point skipped in
 * between. On lift, finishPath() builds the digit string and dispatches by mode, either to
 * setPassword() or to a comparison with oldPassword. Results go to the OnCompleteListener, and
 * after each finished attempt the grid clears itself 600 ms later through clearRunnable. Callers
 * set the mode, oldPassword and other options before the user draws.
 */
package com.meltera.enterprisetwo.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltera.enterprisetwo.gesturelock.enums.LockMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势图案锁。手指划过的点依次连成图案，图案写成点序号（0-8，按行从左上起）组成的字符串。
 * 设置：画两次且一致才完成；修改：先验证旧图案再设置新图案；验证、清除：与旧图案比较，错误时剩余次数减一。
 */
public class CustomLockView extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
    private static final int COLOR_SELECTED = Color.parseColor("#2B90F0");
    private static final int COLOR_ERROR = Color.parseColor("#F0502B");
    private static final long CLEAR_DELAY = 600;
    private static final String PREFS_NAME = "custom_lock_view";

    /**
     * Centre of each point, with [i][0] as x and [i][1] as y. All values are zero until
     * onSizeChanged runs.
     */
    private final float[][] centers = new float[9][2];
    /**
     * True for each index already in path, so a point can be joined only once per drawing.
     */
    private final boolean[] selected = new boolean[9];
    /**
     * Point indices in the order they were joined; finishPath turns this list into the pattern
     * string.
     */
    private final List<Integer> path = new ArrayList<Integer>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float touchX;
    private float touchY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Only then are moves taken and the
     * line to the finger drawn.
     */
    private boolean drawing;
    /**
     * Makes selected points and lines red instead of blue. clearPath resets it.
     */
    private boolean errorState;

    private OnCompleteListener onCompleteListener;
    private LockMode mode = LockMode.SETTING_PASSWORD;
    private String oldPassword;
    /**
     * First drawing while setting a pattern. Null means the next valid drawing counts as the first
     * one.
     */
    private String firstPassword;
    /**
     * In EDIT_PASSWORD, becomes true once the old pattern has matched. Later drawings then go
     * through the two-step setPassword.
     */
    private boolean oldPasswordVerified;
    private boolean clearPassword;
    /**
     * With the default of 5, five wrong patterns bring it to 0, and onOverwrite fires.
     */
    private int errorNumber = 5;
    private int passwordMinLength = 4;
    private String saveLockKey;
    private boolean savePin;
    private boolean show = true;

    /**
     * Posted by clearLater, so the grid reset runs on the UI thread after CLEAR_DELAY.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPath();
        }
    };

    public CustomLockView(Context context) {
        this(context, null);
    }

    public CustomLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public LockMode getMode() {
        return mode;
    }

    /**
     * 切换模式时丢弃未完成的输入。
     */
    public void setMode(LockMode mode) {
        this.mode = mode;
        // errorNumber and oldPassword are kept across mode changes; only the pending two-step and
        // edit progress are dropped.
        firstPassword = null;
        oldPasswordVerified = false;
        clearPath();
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * 清除模式下验证通过后是否删除保存的图案。
     */
    public void setClearPasssword(boolean clearPassword) {
        this.clearPassword = clearPassword;
    }

    /**
     * 剩余可输错次数。
     */
    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public void setSaveLockKey(String saveLockKey) {
        this.saveLockKey = saveLockKey;
    }

    /**
     * 设置成功后是否把图案保存在 saveLockKey 下。
     */
    public void setSavePin(boolean savePin) {
        this.savePin = savePin;
    }

    /**
     * 是否显示手指划过的轨迹。
     */
    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each point sits in the middle of one third of the padded area. For a 300×300 view with
        // no padding, cells are 100, centres fall at 50, 150 and 250, the radius is 25, the circle
        // stroke is 2.5 and the line stroke is 5.
        float cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        float cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
        radius = Math.min(cellWidth, cellHeight) / 4f;
        for (int i = 0; i < 9; i++) {
            centers[i][0] = getPaddingLeft() + cellWidth * (i % 3 + 0.5f);
            // i % 3 is the column and i / 3 the row, so index 5 is row 1, column 2.
            centers[i][1] = getPaddingTop() + cellHeight * (i / 3 + 0.5f);
        }
        circlePaint.setStrokeWidth(Math.max(2f, radius / 10f));
        linePaint.setStrokeWidth(Math.max(2f, radius / 5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = errorState ? COLOR_ERROR : COLOR_SELECTED;
        for (int i = 0; i < 9; i++) {
            // With show off, selected points stay grey until an error. They then turn red, so a
            // wrong pattern is still marked.
            boolean on = selected[i] && (show || errorState);
            circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(centers[i][0], centers[i][1], radius, circlePaint);
            if (on) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centers[i][0], centers[i][1], radius / 3f, circlePaint);
                // Restore STROKE so that the next point is drawn as an outline, not filled.
                circlePaint.setStyle(Paint.Style.STROKE);
            }
        }
        if (!show || path.isEmpty()) {
            return;
        }
        linePaint.setColor(activeColor);
        for (int i = 1; i < path.size(); i++) {
            float[] from = centers[path.get(i - 1)];
            float[] to = centers[path.get(i)];
            canvas.drawLine(from[0], from[1], to[0], to[1], linePaint);
        }
        // While the finger is down, a segment runs from the last joined point to the finger.
        if (drawing) {
            float[] last = centers[path.get(path.size() - 1)];
            canvas.drawLine(last[0], last[1], touchX, touchY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // When disabled, returning false lets the event go to the parent.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancel any pending delayed clear, so it cannot wipe the new path in the middle
                // of a drag.
                removeCallbacks(clearRunnable);
                clearPath();
                drawing = true;
                touch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                // Batched historical samples are replayed, so a fast swipe does not jump over
                // points between two events.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    touch(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                touch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // Take the lift position as well, since a point may be hit only there.
                    touch(event.getX(), event.getY());
                    drawing = false;
                    finishPath();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel discards the drawing without calling finishPath, so no attempt is
                // counted.
                drawing = false;
                clearPath();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }

    private void touch(float x, float y) {
        touchX = x;
        touchY = y;
        int hit = hitPoint(x, y);
        // Outside every point, or on a point already joined, only the finger position is updated.
        if (hit < 0 || selected[hit]) {
            return;
        }
        if (!path.isEmpty()) {
            // 两点之间隔着的点（如 0 到 2 经过 1）一并连上
            int last = path.get(path.size() - 1);
            int rowSum = last / 3 + hit / 3;
            int colSum = last % 3 + hit % 3;
            // Both sums are even only when a point lies exactly halfway. 0→8 gives rowSum 2 and
            // colSum 2, so middle is 4. 0→1 gives colSum 1, so there is no middle. A middle point
            // that is already joined is passed over.
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = (rowSum / 2) * 3 + colSum / 2;
                if (!selected[middle]) {
                    addPoint(middle);
                }
            }
        }
        addPoint(hit);
    }

    private void addPoint(int index) {
        selected[index] = true;
        path.add(index);
    }

    private int hitPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centers[i][0];
            float dy = y - centers[i][1];
            // The hit area is 1.2 times the drawn radius, since 1.44 is 1.2 squared, so with
            // radius 25 a touch within 30 px counts. Centres lie at least four radii apart, so two
            // hit areas never overlap.
            if (dx * dx + dy * dy <= radius * radius * 1.44f) {
                return i;
            }
        }
        return -1;
    }

    private void finishPath() {
        if (path.isEmpty()) {
            return;
        }
        int[] points = new int[path.size()];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            points[i] = path.get(i);
            sb.append(points[i]);
        }
        // The path [0,1,2,5] becomes "0125". Each index is a single digit, so the string maps back
        // to exactly one path.
        String password = sb.toString();
        // A drawing that is too short shows the error colour but is not counted: errorNumber stays
        // unchanged in every mode.
        if (points.length < passwordMinLength) {
            showError();
            if (onCompleteListener != null) {
                onCompleteListener.onPointsLess(passwordMinLength);
            }
            return;
        }
        switch (mode) {
            case SETTING_PASSWORD:
                setPassword(password, points);
                break;
            case EDIT_PASSWORD:
                if (oldPasswordVerified) {
                    setPassword(password, points);
                } else if (password.equals(oldPassword)) {
                    // The old pattern was accepted, so the next two drawings set the new one.
                    oldPasswordVerified = true;
                    clearLater();
                    if (onCompleteListener != null) {
                        onCompleteListener.onStart();
                    }
                } else {
                    passwordError();
                }
                break;
            case VERIFY_PASSWORD:
                // A null oldPassword never matches, because equals(null) is false, so every
                // drawing counts as wrong.
                if (password.equals(oldPassword)) {
                    clearLater();
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(password, points);
                    }
                } else {
                    passwordError();
                }
                break;
            case CLEAR_PASSWORD:
                if (password.equals(oldPassword)) {
                    // The stored pattern is removed only when clearPassword was set and a key was
                    // given.
                    if (clearPassword && saveLockKey != null) {
                        getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(saveLockKey).apply();
                    }
                    clearLater();
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(password, points);
                    }
                } else {
                    passwordError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 第一次记下图案，第二次一致才算设置成功。
     */
    private void setPassword(String password, int[] points) {
        if (firstPassword == null) {
            firstPassword = password;
            clearLater();
            if (onCompleteListener != null) {
                onCompleteListener.onModeChanged(mode, password, points);
            }
        } else if (firstPassword.equals(password)) {
            // A match resets firstPassword, so a later setting starts again from the first
            // drawing.
            firstPassword = null;
            if (savePin && saveLockKey != null) {
                getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(saveLockKey, password).apply();
            }
            clearLater();
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(password, points);
            }
        } else {
            // A mismatch also resets firstPassword, so the user starts over from the first
            // drawing. errorNumber is not touched.
            firstPassword = null;
            showError();
            if (onCompleteListener != null) {
                onCompleteListener.onAtypism();
            }
        }
    }

    private void passwordError() {
        // The error colour shows even when no listener is set.
        showError();
        // errorNumber stops at zero. Once the count is used up, every further wrong pattern calls
        // onOverwrite again.
        if (errorNumber > 0) {
            errorNumber--;
        }
        if (onCompleteListener == null) {
            return;
        }
        if (errorNumber <= 0) {
            onCompleteListener.onOverwrite();
        } else {
            onCompleteListener.onPasswordError(String.valueOf(errorNumber));
        }
    }

    private void showError() {
        errorState = true;
        invalidate();
        clearLater();
    }

    private void clearLater() {
        // Removing first keeps only one clear pending, and the 600 ms restart from the latest
        // result.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, CLEAR_DELAY);
    }

    private void clearPath() {
        path.clear();
        for (int i = 0; i < 9; i++) {
            selected[i] = false;
        }
        // Also ends the red error state, so the next drawing starts in blue.
        errorState = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drop any pending clear so that it cannot run after the view leaves the window.
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 图案输入结果的回调。
     */
    public interface OnCompleteListener {
        /**
         * 设置（两次一致）、验证或清除成功
         */
        void onComplete(String password, int[] p);

        /**
         * 连接的点少于最小长度
         */
        void onPointsLess(int minLength);

        /**
         * 图案错误，参数为剩余可输错次数
         */
        void onPasswordError(String errorNumber);

        /**
         * 设置时第一次图案已记下，等待再画一次
         */
        void onModeChanged(LockMode mode, String password, int[] p);

        /**
         * 修改时旧图案验证通过，开始设置新图案
         */
        void onStart();

        /**
         * 两次图案不一致
         */
        void onAtypism();

        /**
         * 输错次数用尽
         */
        void onOverwrite();
    }
}
