// Stand-in for the MiniVision liveness SDK's detection screen (com.minivision.livebodylibrary),
// which is not served by any registry. The real screen films the face and answers RESULT_OK with
// "detectResultCode" (1 = live) and "imagePath". The stand-in has no liveness engine: it answers
// at once with RESULT_CANCELED, the answer the SDK gives on cancel or time-out.
package com.minivision.livebodylibrary;

import android.app.Activity;
import android.os.Bundle;

public class MiniVisionLivebodyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
