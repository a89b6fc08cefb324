/*
 * Scans a barcode or QR code with the zxing embedded CaptureManager and returns the decoded text
 * to the caller as an activity result. onCreate reads a title and scan mode from the starting
 * intent, probes camera access, tunes the scanner view's camera settings and starts decoding. The
 * lifecycle callbacks then forward to the CaptureManager so capture follows the screen's state. A
 * link in the scanner view leaves for manual entry instead of scanning.
 */
package com.meltera.enterprisetwo.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.activity.otp.ManualInputNetAppActivity;
import com.meltera.enterprisetwo.view.IDPCompoundBarcodeView;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import unnamed.ErrorReporter;
import unnamed.ToastUtil2;

public class QRCaptureActivity extends BaseActivity  {
    private CaptureManager captureManager;
    private IDPCompoundBarcodeView barcodeView;
    private MyNormalActionBar actionBar;
    private Intent intent;
    private String titleStr = "";
    /**
     * Passed to the scanner view's setMode; 1 when the intent has no "scan_type" extra.
     */
    private int scanType = 1;
    /**
     * Non-null only between Camera.open and release inside checkUnlockRequired, or afterwards if
     * that release threw.
     */
    Camera camera = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idp_zxing_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // A failed probe only shows a toast; scanner setup still goes ahead.
        if (!checkUnlockRequired()){
            ToastUtil2.showToastRes(this, R.string.camera_no_permissions);
        }
        intent = getIntent();
        // A missing or empty "title" keeps the "" default, so the action bar title is blank.
        if (!TextUtils.isEmpty(intent.getStringExtra("title"))){
            titleStr = intent.getStringExtra("title");
        }

        scanType = intent.getIntExtra("scan_type", 1);


        barcodeView = (IDPCompoundBarcodeView) findViewById(R.id.idp_zxing_barcode_scanner);
        if (barcodeView != null){
            barcodeView.setMode(scanType);
            barcodeView.getTvInputNetApp().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_manual_input_net_app){
                        Intent intent = new Intent(QRCaptureActivity.this, ManualInputNetAppActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            });
            // Focus, metering and torch options are set here in onCreate, before onResume resumes
            // the capture.
            CameraSettings setting = barcodeView.getBarcodeView().getCameraSettings();
            barcodeView.requestFocus();
            setting.setAutoFocusEnabled(true);
            setting.setContinuousFocusEnabled(true);
            setting.setFocusMode(CameraSettings.FocusMode.MACRO);
            setting.setMeteringEnabled(true);
        /*set autoTOrch*/
            setting.setAutoTorchEnabled(true);
        /*set camera settings*/
            barcodeView.getBarcodeView().setCameraSettings(setting);
            captureManager = new CaptureManager(this, barcodeView) {
                /**
                 * Callers read the scanned text from the "RESULT_SCAN" extra.
                 */
                @Override
                protected void returnResult(BarcodeResult rawResult) {
                    // The null argument means no barcode image path is attached to the library's
                    // result intent.
                    Intent data = CaptureManager.resultIntent(rawResult, null);
                    data.putExtra("RESULT_SCAN", rawResult.getText());
                    setResult(RESULT_OK, data);
                    closeAndFinish();
                }
            };
        }

        // Reads scan options from the intent and any saved state; decode then waits for a result,
        // which arrives in returnResult.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    /**
     * Runs on every resume, so the action bar is looked up and its title and listener reapplied
     * each time; it is separate from BaseActivity's private method of the same name.
     */
    private void handlePushNotification() {
        actionBar = (MyNormalActionBar) findViewById(R.id.myTopBar);
        actionBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //点击每个actionbar之后的响应逻辑
                int id = v.getId();
                // The left button or its surrounding layout closes the scanner with no result set.
                if (id != R.id.btn_actionbar_left) {
                    if (id == R.id.ll_actionbar_left) {
                        finish();
                    }
                } else {
                    finish();
                }
            }

        });
        actionBar.setCenterStr(titleStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
        handlePushNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        // Only a camera left behind by a failed release in checkUnlockRequired reaches this
        // release.
        if (camera != null){
            camera.release();
        }


        barcodeView.pause();
        barcodeView = null;
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; the activity's default handling runs only when the
        // view returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    public int isNeedVPN() {
      // Returning 0 makes BaseActivity skip both its VPN setup and VPN connect for this screen.
      return 0;
    }

    /**
     * Tests camera access by opening the camera and writing its own parameters back; true only if
     * both succeed. The camera is released at once so capture can open it later; a failed release
     * is reported and returns early with the field still set. This public method does not override
     * BaseActivity's private checkUnlockRequired.
     */
    public boolean checkUnlockRequired() {
        boolean flag = false;
        try {
            camera = Camera.open();
            Camera.Parameters paras = camera.getParameters();
            camera.setParameters(paras);
            flag = true;
        } catch (Exception ex) {
        }

        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return flag;
            }
        }

        camera = null;

        return flag;
    }
}
