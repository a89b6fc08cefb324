/*
 * Draws a translucent filled circle behind the button's image. Its radius grows with the last
 * volume given to setVolume, and the superclass then draws the image on top of it.
 */
package com.meltera.enterprisetwo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 录音按钮：按当前音量（0-30）在图标周围画出音量圈。
 */
public class VoiceImageView extends ImageView {
    private static final int MAX_VOLUME = 30;
    private final Paint volumePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;

    public VoiceImageView(Context context) {
        this(context, null);
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        volumePaint.setStyle(Paint.Style.FILL);
        volumePaint.setColor(Color.parseColor("#552B90F0"));
    }

    public void setVolume(int volume) {
        // Out-of-range input is clamped, so -5 draws nothing and 50 draws the same as 30.
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    /**
     * 停止录音时清除音量圈。
     */
    public void reset() {
        setVolume(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (volume > 0) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            // The radius runs from 60% of half the shorter side up to the full half at 30. In a
            // 100-pixel view, volume 15 gives 50 × 0.8 = 40.
            float radius = maxRadius * (0.6f + 0.4f * volume / MAX_VOLUME);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, volumePaint);
        }
        super.onDraw(canvas);
    }
}
