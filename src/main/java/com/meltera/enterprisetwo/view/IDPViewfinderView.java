/*
 * Draws the scanner overlay. It darkens everything outside the framing rectangle, then either
 * draws a translucent result bitmap or a pulsing laser line. Around the line it draws dots for
 * candidate result points. The rectangles come from the CameraPreview passed to setCameraPreview.
 * Points arrive through addPossibleResultPoint and are swapped out on each draw. The current batch
 * is drawn as large dots and the previous batch as small faint ones. In laser mode each draw posts
 * another invalidate of the frame area after 30 ms, which keeps the animation running.
 */
package com.meltera.enterprisetwo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class IDPViewfinderView extends ViewfinderView {

    protected static final String logTag = ViewfinderView.class.getSimpleName();
    /**
     * The laser alpha cycles through these eight steps, one per draw. At the 30 ms redraw
     * interval, one full pulse takes about 240 ms.
     */
    protected static final int[] laserAlphas = {0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * laserFrame indexes laserAlphas and wraps modulo its length, so after index 7 it returns to
     * 0.
     */
    protected int laserFrame;
    /**
     * framingRect is in view coordinates and previewFramingRect is in preview coordinates. Their
     * size ratio scales the result points.
     */
    protected Rect framingRect;
    protected Rect previewFramingRect;
    protected final Paint paint;
    /**
     * A non-null resultBitmap switches drawing from laser mode to result mode.
     */
    protected Bitmap resultBitmap;
    protected final int maskColor, laserColor, resultColor, resultPointColor;
    /**
     * possibleResultPoints collects points since the last draw, and lastPossibleResultPoints holds
     * the batch drawn on the previous frame.
     */
    protected List<ResultPoint> possibleResultPoints;
    protected List<ResultPoint> lastPossibleResultPoints;
    protected CameraPreview cameraPreview;

    // This constructor is used when the class is built from an XML resource.
    public IDPViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();

        // Get setted attributes on view
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.zxing_finder);
        // Each color comes from the XML attribute when set, and falls back to the app's color
        // resource otherwise.
        maskColor = attributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_mask, resources.getColor(com.meltera.enterprisetwo.R.color.zxing_viewfinder_mask));
        resultColor = attributes.getColor(R.styleable.zxing_finder_zxing_result_view, resources.getColor(com.meltera.enterprisetwo.R.color.zxing_result_view));
        laserColor = attributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_laser, resources.getColor(com.meltera.enterprisetwo.R.color.zxing_viewfinder_laser));
        resultPointColor = attributes.getColor(R.styleable.zxing_finder_zxing_possible_result_points, resources.getColor(com.meltera.enterprisetwo.R.color.zxing_possible_result_points));
        attributes.recycle();

        laserFrame = 0;
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        lastPossibleResultPoints = null;
    }


    @Override
    public void setCameraPreview(CameraPreview view) {
        this.cameraPreview = view;
        // Only previewSized acts: once the preview has a size, the rectangles are refreshed and
        // one redraw is requested. The other callbacks do nothing.
        view.addStateListener(new CameraPreview.StateListener() {
                                  @Override
                                  public void previewSized() {
                                      refreshSizes();
                                      invalidate();
                                  }

                                  @Override
                                  public void previewStarted() {

                                  }

                                  @Override
                                  public void previewStopped() {

                                  }

                                  @Override
                                  public void cameraError(Exception error) {

                                  }

                                  @Override
                                  public void cameraClosed() {

                                  }
                              }
        );
    }

    @Override
    protected void refreshSizes() {
        // The stored rectangles are replaced only when the preview and both of its rectangles are
        // available. Otherwise the previous values are kept.
        if (cameraPreview == null) {
            return;
        }
        Rect framingRect = cameraPreview.getFramingRect();
        Rect previewFramingRect = cameraPreview.getPreviewFramingRect();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }
        this.framingRect = framingRect;
        this.previewFramingRect = previewFramingRect;
    }


    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until both rectangles are known, so the overlay stays blank until the
        // preview is sized.
        refreshSizes();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;
        Rect previewFrame = previewFramingRect;

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The frame's right and bottom edges count as inside the frame, so the mask starts one
        // pixel past them. For example, with frame.right at 300 the right strip starts at 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);


        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // Draw a "laser scanner" line through the middle to show decoding is active
            paint.setColor(laserColor);
            // The alpha for this frame is read first and then the index advances. For example,
            // laserFrame 3 gives alpha 192 and moves on to 4.
            paint.setAlpha(laserAlphas[laserFrame]);
            laserFrame = (laserFrame + 1) % laserAlphas.length;

            // For a frame with top 200 and height 400, middle is 400. The line then covers 399 to
            // 402, inset 2 pixels on the left and 1 on the right.
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

            // The scale maps preview coordinates into the view frame. For example, with frame
            // width 600 and preview width 300, scaleX is 2, so a point at x 50 is drawn at
            // frame.left + 100.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();

            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            // Points are taken from local copies and a fresh list replaces the live one, so points
            // added during drawing go to the next batch. After one draw with no new points, the
            // faint dots are cleared.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
                }
            }
            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(30L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
        }
    }


    @Override
    public void drawViewfinder() {
        // The field is cleared before the old bitmap is recycled, so the next draw cannot use the
        // recycled bitmap; it returns to laser mode.
        Bitmap resultBitmap = this.resultBitmap;
        this.resultBitmap = null;
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        invalidate();
    }


    @Override
    public void drawResultBitmap(Bitmap barcode) {
        // This view recycles the bitmap later in drawViewfinder, so the caller must not use it
        // after that.
        resultBitmap = barcode;
        invalidate();
    }


    @Override
    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;

        points.add(point);
        int size = points.size();
        // The list is capped: once it holds more than 60 points, the oldest are dropped so 30
        // remain. For example, at 61 points subList(0, 31) is cleared, leaving 30.
        if (size > 60) {
            points.subList(0, size - 30).clear();
        }
    }


}
