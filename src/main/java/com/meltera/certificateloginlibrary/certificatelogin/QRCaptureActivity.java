/*
 * Hosts the ZXing scanner screen that IntentIntegrator launches. onCreate first probes the camera
 * once and reads an optional title extra. It then wraps the scanner view in a CaptureManager and
 * starts decoding. Each later lifecycle callback is forwarded to that CaptureManager, which runs
 * the scan and hands its result back to the launching activity.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import unnamed.ErrorReporter;
import com.meltera.enterprisetwo.R;

public class QRCaptureActivity extends AppCompatActivity {
    private CaptureManager capture;
    private CompoundBarcodeView barcodeScannerView;
    private Intent intentIntegrator;

    private String title = "";
    private View tvTitle;

    Camera mCamera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idp_zxing_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // 判断摄像头是否被其他应用占用
        if (!cameraIsCanUse()) {
            Toast.makeText(QRCaptureActivity.this, "您的照相权限没有同意，请去设置中设置！", Toast.LENGTH_SHORT).show();
        }

        intentIntegrator = getIntent();

        // 读取传入的标题
        if (!TextUtils.isEmpty(intentIntegrator.getStringExtra("title"))) {
            this.title = intentIntegrator.getStringExtra("title");
        }

        barcodeScannerView = (CompoundBarcodeView) findViewById(R.id.idp_zxing_barcode_scanner);
        if (barcodeScannerView != null) {
            barcodeScannerView.requestFocus();
            capture = new CaptureManager(this, barcodeScannerView);
        }

        // Reads the scan options that IntentIntegrator placed in the launching intent, and
        // restores saved state when the activity is recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    private void initTopBar() {
        tvTitle = findViewById(R.id.myTopBar);
        tvTitle.setVisibility(View.VISIBLE);     // 设置为可见
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();

        // The top bar is made visible on every resume, not only on creation.
        initTopBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        // mCamera is normally null here because cameraIsCanUse clears it; it is still set only
        // when releasing the probe camera threw.
        if (mCamera != null) {
            mCamera.release();
        }
        barcodeScannerView.pause();
        barcodeScannerView = null;
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not consume fall through to the
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    //判断照相机是否被占用
    public boolean cameraIsCanUse() {
        boolean isCanUse = true;
        try {
            // Any exception from opening the camera or from reading and writing back its
            // parameters marks it unusable.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }
        // The camera is released even after a failed parameter call, so the probe does not keep
        // it; if the release throws, the method returns with mCamera still set.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                ErrorReporter.report(e);
                return isCanUse;
            }
        }
        mCamera = null;
        return isCanUse;
    }
}
