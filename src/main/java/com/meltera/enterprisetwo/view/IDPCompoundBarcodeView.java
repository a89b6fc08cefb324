/*
 * Scanner widget built on CompoundBarcodeView that inflates its own layout. The layout holds a
 * BarcodeView camera surface, an IDPViewfinderView overlay, and instruction panels that setMode
 * switches between. Each constructor calls initViews, which must run before any other method
 * because pause, resume, decoding and the getters all use the fields it fills.
 * initializeFromIntent turns intent extras into camera settings and a decoder factory.
 * decodeSingle and decodeContinuous wrap the caller's callback so candidate points also reach the
 * overlay before the caller sees them.
 */
package com.meltera.enterprisetwo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.DecodeHintManager;
import com.google.zxing.client.android.Intents;
import com.meltera.enterprisetwo.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class IDPCompoundBarcodeView extends CompoundBarcodeView {
    private BarcodeView barcodeView;
    private IDPViewfinderView viewfinderView;
    //扫描说明的view、添加应用的view 和没有二维码的view
    private LinearLayout saomiaoHideLayout, addAppLayout, dontHaveQrLayout;
    /**
     * These text views are public so screens can set their text or click handling directly;
     * getTvInputNetApp returns the same view.
     */
    public TextView tvInputNetApp;
    //扫描到的扫码的类型（可能是MFA 也可能是网页） 扫描描述
    public TextView tvMafOrNet, tvScanContentTitle, tvScanContent;
    private Context context;




    public IDPCompoundBarcodeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public IDPCompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }


    public IDPCompoundBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void initViews() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search this view's own subtree.
        inflate(getContext(),R.layout.idp_zxing_barcode_scanner,this);
        barcodeView = (BarcodeView) findViewById(R.id.otp_zxing_barcode_surface);
        viewfinderView = (IDPViewfinderView) findViewById(R.id.otp_zxing_viewfinder_view);
        saomiaoHideLayout = (LinearLayout) findViewById(R.id.ll_saomiao_hide);
        addAppLayout = (LinearLayout) findViewById(R.id.ll_scan_add_app);
        dontHaveQrLayout = (LinearLayout) findViewById(R.id.ll_dont_have_qr);
        // Linking the overlay to the camera surface lets it read the framing rectangles once the
        // preview is sized.
        viewfinderView.setCameraPreview(barcodeView);
        tvInputNetApp = (TextView) findViewById(R.id.tv_manual_input_net_app);
        tvMafOrNet = (TextView) findViewById(R.id.tv_maf_or_net);
        tvScanContentTitle = (TextView) findViewById(R.id.tv_scan_content_title);
        tvScanContent = (TextView) findViewById(R.id.tv_scan_content);
    }

    /**
     * Modes 1, 2 and 5 show the instruction panel with their own title and text. Modes 3 and 4
     * show the add-app panel: mode 4 also shows the no-QR panel and mode 3 hides it. Any other
     * value just shows the instruction panel and leaves the texts unchanged. Modes 1, 2, 5 and the
     * default do not touch the no-QR panel's visibility.
     */
    public void setMode(int workMode) {
        switch (workMode) {
            case 1:
                saomiaoHideLayout.setVisibility(View.VISIBLE);
                addAppLayout.setVisibility(View.GONE);
                tvScanContentTitle.setText(getResources().getString(R.string.scan_login));
                tvScanContent.setText(getResources().getString(R.string.idp_zxing_msg_default_login));

                break;
            case 2:

                saomiaoHideLayout.setVisibility(View.VISIBLE);
                addAppLayout.setVisibility(View.GONE);
                tvScanContentTitle.setText(getResources().getString(R.string.first_login_info1));
                tvScanContent.setText(getResources().getString(R.string.first_login_info1_content));

                break;
            case 3:
                addAppLayout.setVisibility(View.VISIBLE);
                saomiaoHideLayout.setVisibility(View.GONE);
                dontHaveQrLayout.setVisibility(View.GONE);
                tvMafOrNet.setText(getResources().getString(R.string.otp_zxing_msg_add_mfa_app_status));
                break;
            case 4:
                addAppLayout.setVisibility(View.VISIBLE);
                saomiaoHideLayout.setVisibility(View.GONE);
                dontHaveQrLayout.setVisibility(View.VISIBLE);
                tvMafOrNet.setText(getResources().getString(R.string.otp_zxing_msg_add_app_status));
                break;
            case 5:
                saomiaoHideLayout.setVisibility(View.VISIBLE);
                addAppLayout.setVisibility(View.GONE);
                tvScanContentTitle.setText(getResources().getString(R.string.scan_bind_company_or_vpn));
                tvScanContent.setText(getResources().getString(R.string.scan_bind_company_or_vpn_content));
                break;

            default:
                saomiaoHideLayout.setVisibility(View.VISIBLE);
                addAppLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void initializeFromIntent(Intent intent) {
        Set<BarcodeFormat> decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
        Map<DecodeHintType, Object> decodeHints = DecodeHintManager.parseDecodeHints(intent);
        CameraSettings settings = new CameraSettings();
        // The default of -1 means a missing or negative camera id leaves the camera choice to
        // CameraSettings' own default.
        if (intent.hasExtra("SCAN_CAMERA_ID")) {
            int cameraId = intent.getIntExtra("SCAN_CAMERA_ID", -1);
            if (cameraId >= 0) {
                settings.setRequestedCameraId(cameraId);
            }
        }

        // A prompt is applied only when the extra is present; otherwise the status text stays as
        // it was.
        String customPromptMessage = intent.getStringExtra("PROMPT_MESSAGE");
        if (customPromptMessage != null) {
            setStatusText(customPromptMessage);
        }

        String characterSet = intent.getStringExtra("CHARACTER_SET");

        MultiFormatReader multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(decodeHints);

        // Continuous autofocus is forced on whatever the intent asks for.
        settings.setAutoFocusEnabled(true);
        settings.setContinuousFocusEnabled(true);
        settings.setFocusMode(CameraSettings.FocusMode.CONTINUOUS);
        barcodeView.setCameraSettings(settings);
        // The decoder uses the formats, hints and character set parsed from the intent, so a null
        // charset or empty format set comes straight from the intent.
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(decodeFormats, decodeHints, characterSet, Intents.Scan.NORMAL_SCAN));
    }


    @Override
    public void pause() {
        // Camera start and stop go straight to the inner BarcodeView, which owns the camera.
        barcodeView.pause();
    }

    @Override
    public void resume() {
        barcodeView.resume();
    }

    @Override
    public BarcodeView getBarcodeView() {
        return barcodeView;
    }


    @Override
    public ViewfinderView getViewFinder() {
        return viewfinderView;
    }


    @Override
    public void decodeSingle(BarcodeCallback callback) {
        // Wrapping the callback lets candidate points reach the overlay before the caller's
        // callback sees them.
        barcodeView.decodeSingle(new CallbackWrapper(callback));
    }


    @Override
    public void decodeContinuous(BarcodeCallback callback) {
        barcodeView.decodeContinuous(new CallbackWrapper(callback));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys turn the torch on and consume the event. Focus and camera keys are
        // swallowed with no action. Every other key goes to the parent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                barcodeView.setTorch(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                barcodeView.setTorch(true);
                return true;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Consume the focus and camera keys
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wraps a BarcodeCallback such that the ViewFinderView can draw possible result points.
     */
    class CallbackWrapper implements BarcodeCallback {
        private BarcodeCallback delegate;

        public CallbackWrapper(BarcodeCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void barcodeResult(BarcodeResult result) {
            delegate.barcodeResult(result);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // Each point is added to the overlay first and then passed on, so the overlay can draw
            // points the caller also receives.
            for (ResultPoint point : resultPoints) {
                viewfinderView.addPossibleResultPoint(point);
            }
            delegate.possibleResultPoints(resultPoints);
        }
    }

    public TextView getTvInputNetApp() {
        return tvInputNetApp;
    }


}
