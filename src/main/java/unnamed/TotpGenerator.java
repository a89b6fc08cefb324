/*
 * Produces a six-digit time-based one-time password for a Base32 secret at the current time, using
 * TimeBasedOTP with a normalized HMAC name and a step length that defaults to 30 seconds.
 */
package unnamed;

import android.text.TextUtils;

import com.meltera.enterprisetwo.otputils.Base32String;
import com.meltera.hardotp.algorithm.TimeBasedOTP;

import java.security.NoSuchAlgorithmException;

public class TotpGenerator {
    private String algorithm;
    private int timeStepSeconds;

    public TotpGenerator() {
    }

    public TotpGenerator(String algorithm, int timeStepSeconds) {
        this.algorithm = algorithm;
        this.timeStepSeconds = timeStepSeconds;
    }

    public String generate(String secret) throws NoSuchAlgorithmException, Base32String.DecodingException {
        // The defaults are written back to the fields, so they persist for later calls.
        if (TextUtils.isEmpty(algorithm)) {
            algorithm = "HmacSHA1";
        }
        if (timeStepSeconds == 0) {
            timeStepSeconds = 30;
        }
        // The checks run in order and each one overwrites the name, so "SHA256" becomes
        // HmacSHA256; a name that matches none is passed on unchanged.
        if (algorithm.contains("SHA1") || algorithm.contains("HmacSHA1")) {
            algorithm = "HmacSHA1";
        }
        if (algorithm.contains("SHA256") || algorithm.contains("HmacSHA256")) {
            algorithm = "HmacSHA256";
        }
        if (algorithm.contains("SHA512") || algorithm.contains("HmacSHA512")) {
            algorithm = "HmacSHA512";
        }
        TimeBasedOTP timeBasedOTP = TimeBasedOTP.getInstance(algorithm);
        timeBasedOTP.init(6, Base32String.decode(secret));

        long time = System.currentTimeMillis();
        return timeBasedOTP.generate(time, 0, timeStepSeconds);
    }
}
