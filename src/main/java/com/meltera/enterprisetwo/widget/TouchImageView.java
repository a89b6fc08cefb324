/*
 * Shows a picture through two matrices. baseMatrix fits the drawable into the view, and zoomMatrix
 * holds the user's scale and pan on top of it, with the scale field tracking its zoom. Touch
 * events feed a scale detector and a gesture detector, whose callbacks change zoomMatrix through
 * zoomBy or a translate and then call apply. apply combines both matrices, pushes the picture back
 * against the view's edges and sets the result as the image matrix. A new drawable or a new view
 * size calls reset, which drops any zoom.
 */
package com.meltera.enterprisetwo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片预览: the picture starts fitted to the view; two fingers zoom it between 1x and
 * 4x, one finger moves a zoomed picture, and a double tap switches between 1x and 2x.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the picture already fits, so drags are ignored.
                if (scale > MIN_SCALE) {
                    // The detector reports distance as old position minus new, so the translate is
                    // negated.
                    zoomMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x goes back to 1x, while 1x zooms to 2x around the tapped point.
                float target = scale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                // The factor target / scale brings zoomBy to exactly target: at 3x, a factor of
                // 1/3 gives 1x.
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The parent constructor can call this before the matrix fields are set.
        if (zoomMatrix != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so any resize resets the zoom.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no drawable, ImageView's normal handling applies and no zoom happens.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, keep the parent (a ViewPager) from taking the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Fits the picture inside the view, centred, at 1x.
     */
    private void reset() {
        Drawable d = getDrawable();
        zoomMatrix.reset();
        scale = 1f;
        baseMatrix.reset();
        // Without a drawable, a laid-out size, or a positive intrinsic size (a colour drawable
        // reports -1), baseMatrix stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER scales evenly so the whole picture fits, then centres it: a 2000×1000 picture
            // in a 1000×1000 view is halved and placed 250 pixels down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamping the product and then recomputing factor from it keeps scale between 1 and 4: at
        // 3.5x, a pinch factor of 2 becomes 4/3.5 ≈ 1.14.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        if (scale == MIN_SCALE) {
            // At 1x the built-up pan is dropped, so the picture returns exactly to its fitted
            // place.
            zoomMatrix.reset();
        }
        apply();
    }

    /**
     * Keeps a zoomed picture covering the view: no gap opens at an edge the picture can fill.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float dx = edgeShift(bounds.left, bounds.right, getWidth());
            float dy = edgeShift(bounds.top, bounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The shift goes into zoomMatrix as well, so later gestures start from the
                // corrected position.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns how far to move the span [start, end] on an axis of length size. A span no longer
     * than the axis is centred: 0..600 on 1000 moves by 200. A longer span moves only to close a
     * gap: 100..1600 on 1000 moves by -100.
     */
    private static float edgeShift(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
