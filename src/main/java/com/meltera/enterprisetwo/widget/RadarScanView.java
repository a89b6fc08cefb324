/*
 * Draws an animated radar: a fixed outlined circle plus a filled circle shaded with a sweep
 * gradient that turns around the view centre. A Runnable on the view's Handler adds 2 degrees
 * every 10 ms, rebuilds the rotation matrix and asks for a redraw. onDraw applies that matrix only
 * to the gradient circle. The loop is posted at construction, reposted once on attach and removed
 * on detach. onSizeChanged supplies the centre and the size that both circles use.
 */
package com.meltera.enterprisetwo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.meltera.enterprisetwo.R;

import unnamed.ScreenUtils;

public class RadarScanView extends View {
    private int strokeColor = Color.parseColor("#a2a2a2");
    private int sweepColor = Color.parseColor("#99a2a2a2");
    private int gradientColor = Color.parseColor("#50aaaaaa");
    private Paint strokePaint;
    private Paint sweepPaint;

    private Matrix rotateMatrix;

    private int defaultWidth;
    private int defaultHeight;

    private int centerX;
    private int centerY;
    private int radius;
    private int sweepAngle;
    private Handler handler = new Handler();
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            sweepAngle += 2;
            // A fresh matrix is built each tick and rotated by the total angle, so earlier
            // rotations are not compounded on top of each other.
            rotateMatrix = new Matrix();
            rotateMatrix.postRotate(sweepAngle, centerX, centerY);
            postInvalidate();
            // Reschedules itself, giving about 100 ticks, or 200 degrees, per second while the
            // thread keeps up.
            handler.postDelayed(rotateRunnable, 10);

        }
    };

    public RadarScanView(Context context) {
        super(context);
        readAttributes(null, context);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, context);

    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Holds min(w, h), not half of it. onDraw scales it by 3/7, so a 300x400 view draws
        // circles of radius 900/7 = 128 px, leaving a margin inside the smaller side.
        radius = Math.min(w, h);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {
            // The three colours are read by index 0, 1 and 2 of the RadarScanView styleable. Any
            // colour that is not set keeps the default above.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadarScanView);
            strokeColor = ta.getColor(0, strokeColor);
            sweepColor = ta.getColor(1, sweepColor);
            gradientColor = ta.getColor(2, gradientColor);
            ta.recycle();
        }
        initPaints();
        defaultWidth = dpToPx(context, 300);
        defaultHeight = dpToPx(context, 300);
        rotateMatrix = new Matrix();
        // Starts the animation before the view is attached. onAttachedToWindow removes it and
        // posts it again.
        handler.post(rotateRunnable);

        Point screenSize = ScreenUtils.getScreenSize(context);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first stops a second copy of the loop from running when the constructor already
        // posted one, which would double the speed.
        handler.removeCallbacks(rotateRunnable);
        handler.post(rotateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(rotateRunnable);
        super.onDetachedFromWindow();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0f);
        sweepPaint = new Paint();
        sweepPaint.setColor(sweepColor);
        sweepPaint.setAntiAlias(true);
        // setAlpha after setColor replaces the colour's own alpha, and it also scales the shader
        // set in onDraw.
        sweepPaint.setAlpha(180);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int width = wsize;
        // EXACTLY takes the given size, AT_MOST caps the 300 dp default by it, and UNSPECIFIED
        // uses the default. At density 3, AT_MOST 720 gives 720 and UNSPECIFIED gives 900; height
        // follows the same rule.
        if (wmode != MeasureSpec.EXACTLY) {
            if (wmode == MeasureSpec.AT_MOST) {
                width = Math.min(defaultWidth, wsize);
            } else {
                width = defaultWidth;
            }
        }
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);
        int height = hsize;
        if (hmode != MeasureSpec.EXACTLY) {
            if (hmode == MeasureSpec.AT_MOST) {
                height = Math.min(defaultHeight, hsize);
            } else {
                height = defaultHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    int screenWidth;
    int screenHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius * 3 / 7, strokePaint);
        // Rebuilt every frame from the current centre. The colour runs from transparent to
        // gradientColor around the full circle, which forms the fading tail of the beam.
        SweepGradient sweepGradient = new SweepGradient(centerX,
                centerY, Color.TRANSPARENT, gradientColor);
        sweepPaint.setShader(sweepGradient);
        // concat comes after the outline is drawn, so only the gradient circle rotates.
        canvas.concat(rotateMatrix);
        canvas.drawCircle(centerX, centerY, radius * 3 / 7, sweepPaint);

    }

    private int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 300 dp at density 2.625 is
        // 787.5, plus 0.5 gives 788.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
