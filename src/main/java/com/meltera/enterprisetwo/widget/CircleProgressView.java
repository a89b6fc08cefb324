/*
 * Countdown dial. setProgress clamps and stores a value and a label, then invalidate makes onDraw
 * paint a grey ring, a blue arc over it starting at the top, and the label in the centre. All
 * sizes come from the shorter side of the padded area; stroke widths and text size are in dp
 * scaled by the screen density.
 */
package com.meltera.enterprisetwo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular countdown: a grey ring, an arc of progress out of 300, and the current code in the
 * middle.
 */
public class CircleProgressView extends View {

    private static final int MAX_PROGRESS = 300;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int progress;
    private String text = "";

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Density turns dp into pixels: at density 2 the ring is 12 pixels wide and the text 64
        // pixels high.
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#2196F3"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(32 * density);
    }

    /**
     * @param progress 0..300
     * @param text     the code shown in the middle
     */
    public void setProgress(int progress, String text) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        // A null label is stored as empty, so drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A stroke extends half its width on each side of the radius, so taking off a whole width
        // keeps the ring inside the view with half a stroke to spare. For example, a 200-pixel
        // square with a 12-pixel stroke gives radius 88 and an outer edge at 94.
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // -90 degrees is twelve o'clock and the sweep runs clockwise, so progress 150 gives 180
        // degrees and 300 gives a full circle.
        canvas.drawArc(oval, -90, 360f * progress / MAX_PROGRESS, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so moving the baseline by minus half of ascent plus descent centres
        // the glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
