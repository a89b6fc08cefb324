// Stand-in for the MiniVision liveness SDK's detection screen (com.minivision.livebodylibrary),
// which is not served by any registry. The real screen films the face and answers RESULT_OK with
// "detectResultCode" (1 = live) and "imagePath", the best frame. The stand-in has no liveness
// engine: once FaceDetector.init has run it takes the face as live and writes a small picture as
// that frame into the app's files; without init it answers RESULT_CANCELED, as the SDK does on
// cancel or time-out.
package com.minivision.livebodylibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.minivision.livebodylibrary.util.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MiniVisionLivebodyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File best = new File(getFilesDir(), "livebody_best.jpg");
        if (!FaceDetector.isInitialized()) {
            setResult(RESULT_CANCELED);
        } else {
            Bitmap frame = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(best)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                Intent data = new Intent();
                data.putExtra("detectResultCode", 1);
                data.putExtra("imagePath", best.getAbsolutePath());
                setResult(RESULT_OK, data);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
