/*
 * White background that floods out from a tap point. startFromLocation turns the tap into view
 * coordinates, enters the expanding state and animates a circle's radius over 400 ms. When the
 * animation ends, the view enters the finished state, in which onDraw fills the whole view. Before
 * any start it draws nothing, and only actual state changes reach the listener.
 */
package com.meltera.enterprisetwo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * 从点击位置向外扩散的圆形背景。状态：0 未开始，1 扩散中，2 已铺满。
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    private static final long FILL_TIME = 400;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    private float startX;
    private float startY;
    private float currentRadius;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        this(context, null);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * @param tapLocationOnScreen 屏幕坐标 {x, y}；为 null 时直接铺满
     */
    public void startFromLocation(int[] tapLocationOnScreen) {
        // A missing or short location skips the animation, so the listener then sees state 2
        // without a state 1 before it.
        if (tapLocationOnScreen == null || tapLocationOnScreen.length < 2) {
            changeState(STATE_FINISHED);
            // The state alone does not trigger a redraw, so invalidate is needed for onDraw to
            // show the full fill.
            invalidate();
            return;
        }
        int[] self = new int[2];
        getLocationOnScreen(self);
        // Subtracting this view's own screen position gives local coordinates: a tap at (300, 500)
        // with the view at (0, 200) starts the circle at (300, 300).
        startX = tapLocationOnScreen[0] - self[0];
        startY = tapLocationOnScreen[1] - self[1];
        changeState(STATE_FILL_STARTED);
        // Twice the diagonal covers the view from any start point inside it. If this runs before
        // layout, width and height are 0, so the radius stays 0 until the end switches to a full
        // fill.
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()) * 2);
        animator.setDuration(FILL_TIME);
        // Accelerating makes the circle grow slowly at first and faster towards the end.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startX, startY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // This guard means a second start while already expanding sends no second notice, but a
        // start after finishing moves the state back to 1 and does notify.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onRevealStateChanged(state);
        }
    }

    public interface OnStateChangeListener {
        void onRevealStateChanged(int state);
    }
}
