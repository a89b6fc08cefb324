/*
 * Shows a live camera preview on a SurfaceView. bindCamera stores the camera and the frame
 * callback, registers for surface events and starts the preview at once. Each surfaceChanged stops
 * and restarts the preview, so the settings are applied again whenever the surface size or format
 * changes. startCameraPreview picks the preview size whose aspect ratio best fits the screen, sets
 * a picture size, turns the display 90 degrees and asks for a single preview frame.
 */
package com.meltera.enterprisetwo.widget;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import unnamed.ScreenUtils;
import unnamed.DeviceIdUtils;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;

    private Camera.Parameters cameraParameters;


    public Preview(Context context) {
        super(context);
    }

    /**
     * Call this before any surface callback arrives, because those callbacks use the camera field.
     * A failure in this first start is only logged, and surfaceChanged later starts the preview
     * again.
     */
    public void bindCamera(Camera camera, Camera.PreviewCallback previewCallback) {

        this.camera = camera;
        holder = this.getHolder();
        holder.addCallback(this);

        this.previewCallback = previewCallback;
        startCameraPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try{
            camera.stopPreview();
        }catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // With no surface there is nothing to draw to, so the running preview is left alone.
        if (this.holder.getSurface() == null) {
            return;
        }
        try{
            camera.stopPreview();
        }catch (Exception e) {
        }
        startCameraPreview();
    }

    private void startCameraPreview() {
        try{
            camera.setPreviewDisplay(holder);
            cameraParameters = camera.getParameters(); // 获取各项参数
            Point cameraSize = chooseOptimalPreviewSize(cameraParameters);
            cameraParameters.setPreviewSize(cameraSize.x,cameraSize.y);
            Camera.Size previewSize = DeviceIdUtils.selectPreviewSize(cameraParameters.getSupportedPictureSizes());
            System.out.println("mainSize : " + previewSize.width + " " + previewSize.height);
            cameraParameters.setPictureSize(previewSize.width,previewSize.height);
            camera.setParameters(cameraParameters);
            // 旋转90度
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // This is registered after startPreview and covers one frame only, so the callback
            // gets just the next frame after each start or restart.
            camera.setOneShotPreviewCallback(previewCallback);
        } catch (Exception e){
            Log.e("Preview", "Could not start camera preview", e);
        }
    }

    /**
     * Compares each size's height/width with the screen's width/height, because the reported sizes
     * are landscape while the display is turned 90 degrees. For example, a 1080x1920 screen gives
     * 0.5625. The size 1920x1080 gives 0.5625 (diff 0) and beats 640x480 at 0.75 (diff 0.1875). On
     * a tie the earlier size is kept, since the test is strict.
     */
    private Point chooseOptimalPreviewSize(Camera.Parameters parameters) {
        Camera.Size shouldCloseSize = null;
        float diff = 100;

        float wRatio = ScreenUtils.getScreenWidth(this.getContext()) / (float) ScreenUtils.getScreenHeight(this.getContext());
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : sizes){
            float curDiff = Math.abs(((float)s.height / (float) s.width) - wRatio);
            if (curDiff < diff){
                shouldCloseSize = s;
                diff = curDiff;
            }
        }
        return new Point(shouldCloseSize.width,shouldCloseSize.height);
    }
}
