// Stand-in for the MiniVision liveness SDK's FaceDetector (com.minivision.livebodylibrary.util),
// which is not served by any registry. The real init loads the detection models; the stand-in has
// none to load and only notes that init ran, which its detection screen needs.
package com.minivision.livebodylibrary.util;

import android.content.Context;

public class FaceDetector {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
