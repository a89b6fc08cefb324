/*
 * Starts the QR scanner with a title and scan type, then hands its handler a decode-success
 * message as the decoding side would. The screen must end with RESULT_OK and return the decoded
 * text unchanged under RESULT_SCAN.
 */
package com.meltera.enterprisetwo.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.meltera.enterprisetwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CaptureActivityTest {

    /** Started as the binding screen starts it; a decoded code ends it with the text in RESULT_SCAN. */
    @Test
    public void aDecodedCodeIsReturnedInResultScan() {
        // The camera permission is granted before setup, so the activity starts with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("title", "绑定企业");
        intent.putExtra("scan_type", 2);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = controller.get();
        // Lets tasks the activity posted during start-up run, so the title is in place before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("绑定企业", ((TextView) activity.findViewById(R.id.tv_actionbar_center)).getText().toString());

        Result decoded = new Result("{\"authKey\":\"k\",\"info\":\"i\"}", null, new ResultPoint[0], BarcodeFormat.QR_CODE);
        // The message's what is decode_succeeded and its obj the Result, which the activity's
        // handler reads from it; the looper is then idled so the handler runs.
        Message.obtain(activity.getHandler(), R.id.decode_succeeded, decoded).sendToTarget();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"authKey\":\"k\",\"info\":\"i\"}", shadowOf(activity).getResultIntent().getStringExtra("RESULT_SCAN"));
        // Pause, stop and destroy run the activity's teardown within the test.
        controller.pause().stop().destroy();
    }
}
