// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served by any registry.
// The voiceprint models live on iFlytek's cloud, which this build cannot reach: the stand-in keeps
// the parameters and makes the number passwords itself, and every request to the cloud (model
// query/delete, password list, training, verification) ends on the listener's error path with
// code 21001 (speech component not available), delivered on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SpeakerVerifier {
    private static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    private static final String UNAVAILABLE = "声纹服务不可用";
    private static SpeakerVerifier instance;

    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private SpeakerVerifier() {
    }

    /** Creates the single verifier; the listener hears 0 (created) on the main thread. */
    public static synchronized SpeakerVerifier createVerifier(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeakerVerifier();
        }
        if (listener != null) {
            instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    public static synchronized SpeakerVerifier getVerifier() {
        return instance;
    }

    /** Sets one parameter; the key "params" with a null value clears them all. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /** A random password of the given number of digits. */
    public String generatePassword(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public void sendRequest(String cmd, String authId, SpeechListener listener) {
        failRequest(listener);
    }

    public void getPasswordList(SpeechListener listener) {
        failRequest(listener);
    }

    public void startListening(final VerifierListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, UNAVAILABLE));
            }
        });
    }

    /** Drops the callbacks not yet delivered. */
    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void failRequest(final SpeechListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, UNAVAILABLE));
            }
        });
    }
}
