// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served by any registry.
// The voiceprint models live on iFlytek's cloud, which this build cannot reach: the stand-in keeps
// them itself, one per auth_id, while the process runs, and does no voice matching. It makes the
// number passwords; startListening records one sample from the microphone (AudioRecord) and, with
// "sst" = "train", counts it in the auth_id's register session and stores the model once "rgn"
// samples are in; with "sst" = "verify" it succeeds only where a model exists for the auth_id.
// sendRequest "que" and "del" query and delete a model. Answers come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpeakerVerifier {
    private static final int ERROR_NO_MODEL = 10116;
    private static final int ERROR_MODEL_EXISTS = 10121;
    private static final int ERROR_AUDIO_RECORD = 20006;
    private static final int SAMPLE_RATE = 16000;
    private static SpeakerVerifier instance;

    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    /** auth_id -> the number password the model was trained on. */
    private final Map<String, String> models = new HashMap<String, String>();
    /** auth_id -> samples of the register session in progress. */
    private final Map<String, Integer> trainedSamples = new HashMap<String, Integer>();
    /** Raised by every startListening and cancel, so a recording that was cancelled answers nothing. */
    private int listening;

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

    /** "que" answers ret 0 when the auth_id has a model, -1 when not; "del" deletes it likewise. */
    public void sendRequest(final String cmd, final String authId, final SpeechListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean held = models.containsKey(authId);
                if ("del".equals(cmd)) {
                    models.remove(authId);
                } else if (!"que".equals(cmd)) {
                    listener.onCompleted(new SpeechError(10107, "无效的命令 " + cmd));
                    return;
                }
                listener.onBufferReceived(("{\"cmd\":\"" + cmd + "\",\"ret\":" + (held ? 0 : -1) + "}").getBytes());
                listener.onCompleted(null);
            }
        });
    }

    /** "rgn" (default 5) number passwords of 8 digits: {"num_pwd": [...]}. */
    public void getPasswordList(final SpeechListener listener) {
        final StringBuilder json = new StringBuilder("{\"num_pwd\":[");
        for (int i = 0; i < samplesNeeded(); i++) {
            json.append(i == 0 ? "\"" : ",\"").append(generatePassword(8)).append('"');
        }
        json.append("]}");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferReceived(json.toString().getBytes());
                listener.onCompleted(null);
            }
        });
    }

    /** Records one sample, then trains or verifies as the parameters set now say. */
    public void startListening(final VerifierListener listener) {
        final int session = ++listening;
        final boolean train = "train".equals(params.get("sst"));
        final String authId = params.get("auth_id");
        final String password = params.get("ptxt");
        final int needed = samplesNeeded();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] sample = record();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != listening) {
                            return;
                        }
                        if (sample.length == 0) {
                            listener.onError(new SpeechError(ERROR_AUDIO_RECORD, "录音失败"));
                            return;
                        }
                        listener.onBeginOfSpeech();
                        listener.onVolumeChanged(volume(sample), sample);
                        listener.onEndOfSpeech();
                        if (train) {
                            train(authId, password, needed, listener);
                        } else if (models.containsKey(authId)) {
                            listener.onResult(new VerifierResult());
                        } else {
                            listener.onError(new SpeechError(ERROR_NO_MODEL, "模型不存在"));
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the callbacks not yet delivered and the answer of a recording under way. */
    public void cancel() {
        listening++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void train(String authId, String password, int needed, VerifierListener listener) {
        if (models.containsKey(authId)) {
            listener.onError(new SpeechError(ERROR_MODEL_EXISTS, "模型已存在"));
            return;
        }
        Integer before = trainedSamples.get(authId);
        int samples = before == null ? 1 : before + 1;
        if (samples >= needed) {
            trainedSamples.remove(authId);
            models.put(authId, password);
        } else {
            trainedSamples.put(authId, samples);
        }
        VerifierResult result = new VerifierResult();
        result.suc = samples;
        result.rgn = needed;
        listener.onResult(result);
    }

    private int samplesNeeded() {
        String rgn = params.get("rgn");
        return rgn == null ? 5 : Integer.parseInt(rgn);
    }

    /** Half a second of 16-bit mono sound from the microphone; empty when it gives nothing. */
    private static byte[] record() {
        int size = Math.max(SAMPLE_RATE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        } catch (RuntimeException e) {
            return new byte[0];
        }
        try {
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return new byte[0];
            }
            recorder.startRecording();
            byte[] data = new byte[SAMPLE_RATE];
            int read = recorder.read(data, 0, data.length);
            recorder.stop();
            return read > 0 ? Arrays.copyOf(data, read) : new byte[0];
        } finally {
            recorder.release();
        }
    }

    /** 0-30 from the sample's mean amplitude. */
    private static int volume(byte[] pcm) {
        long sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return (int) Math.min(30, sum / Math.max(1, pcm.length / 2) / 1000);
    }
}
