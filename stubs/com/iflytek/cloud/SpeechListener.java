// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served by any registry.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
