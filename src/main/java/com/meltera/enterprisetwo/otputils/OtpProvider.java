/*
 * Produces one-time codes by signing a counter with a Mac keyed by a Base32-decoded secret.
 * generateOtp reads the corrected time from a TotpClock, converts it to seconds and takes
 * timeStep.counterAt for that value, while generate takes the counter directly. Both end in
 * computeOtp, which builds a signer with createSigner and passes it and a digit count to
 * HotpGenerator. The step length is fixed by the constructor, but setAlgorithm may change the
 * algorithm at any time, and it is read on each call.
 */
package com.meltera.enterprisetwo.otputils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.HotpGenerator;
import unnamed.TimeStepCounter;
import unnamed.TimeUnits;

/**
 * 跟取当前系统时间生成otp
 */
public class OtpProvider {
    public TotpClock clock;
    private TimeStepCounter timeStep;
    private int period;
    private String algorithm;

    public String generateOtp(String mSecretToken) throws Exception {
        return generateOtpForAccount(mSecretToken, null);
    }

    /**
     * 6-digit code of the given time-step counter.
     */
    public String generate(String secret, long counter) throws Exception {
        return computeOtp(secret, counter, null);
    }

    public TimeStepCounter getTimeStep() {
        return timeStep;
    }

    public TotpClock getClock() {
        return clock;
    }

    // 生成code
    private String generateOtpForAccount(String secret, byte[] challenge) throws Exception {
        // Only the secret is checked here; computeOtp repeats the null-or-empty check for
        // generate, which bypasses this method.
        if (TextUtils.isEmpty(secret)) {
            throw new OtpSourceException("No account name");
        }
        // Clock time is in milliseconds with the stored minute correction already added.
        long tm = clock.getCorrectedTime();
        long timeSinceEpochSecs = TimeUnits.toSeconds(tm);
        return computeOtp(secret,
                timeStep.counterAt(timeSinceEpochSecs),
                challenge);
    }

    public OtpProvider(Context context) {
        if (clock == null) {
            clock = new TotpClock(context);
        }
        // This constructor leaves period at 0, so getPeriod reports 0 even though steps are 30
        // seconds long.
        timeStep = new TimeStepCounter(30L);
    }

    public OtpProvider(Context context, int periodSec) {
        this.period = periodSec;
        Log.d("OtpProvider", "OtpProvider:period= " + period);
        if (clock == null) {
            clock = new TotpClock(context);
        }
        timeStep = new TimeStepCounter(periodSec);
    }

    public int getPeriod() {
        return period;
    }


    private String computeOtp(String mSecretToken, long movingFactor, byte[] challenge)
            throws Exception {
        if((mSecretToken == null)||( mSecretToken.length() == 0)) {
            throw new OtpSourceException("Null or empty secret");
        }

        try {
            int codeDigits = 6;
            HotpGenerator.MacFunction signer = createSigner(mSecretToken);
            // Both public entry points pass a null challenge, so they always get six digits; nine
            // applies only with a challenge.
            int digits = (challenge == null) ? codeDigits : 9;
            HotpGenerator otp = new HotpGenerator(signer, digits);
            return (challenge == null) ? otp.generateForCounter(movingFactor)
                    : otp.generateForCounterAndSeed(movingFactor, challenge);
        }catch (Exception e){
            // Any failure, including an unusable secret or algorithm (createSigner then throws),
            // is rethrown as a plain Exception with the same message text.
            throw new Exception(""+e.getMessage());
        }
    }

    /**
     * Returns a {@link HotpGenerator.MacFunction} which uses the provided {@code secret}
     * as the seed and the configured algorithm to generate signatures, or throws an
     * unchecked exception if the secret cannot be decoded or the algorithm is not available.
     */
    private HotpGenerator.MacFunction createSigner(String secret)  {
        String algorithmType = getAlgorithm();
        if(TextUtils.isEmpty(algorithmType))
        {
            algorithmType = "HMACSHA1";
        }
        // The checks run in order on the text, so the default "HMACSHA1" becomes "HmacSHA1" and
        // "SHA256" becomes "HmacSHA256"; a name that matches none passes through unchanged, and
        // Mac.getInstance then fails.
        if(algorithmType.contains("SHA1") || algorithmType.contains("HmacSHA1"))
        {
            algorithmType = "HmacSHA1";
        }
        if(algorithmType.contains("SHA256") || algorithmType.contains("HmacSHA256"))
        {
            algorithmType = "HmacSHA256";
        }
        if(algorithmType.contains("SHA512") || algorithmType.contains("HmacSHA512"))
        {
            algorithmType = "HmacSHA512";
        }
        try {
            final byte[] keyBytes= decodeSecret(secret);

            final Mac mac = Mac.getInstance(algorithmType);
            mac.init(new SecretKeySpec(keyBytes, ""));

            // The returned function reuses one Mac; doFinal resets it after each call, so
            // successive hashes do not mix data.
            return new HotpGenerator.MacFunction() {
                @Override
                public byte[] hash(byte[] data) {
                    return mac.doFinal(data);
                }};
        }catch (Exception e){
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] decodeSecret(String secret) throws Base32String.DecodingException {
        return Base32String.decode(secret);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

}
