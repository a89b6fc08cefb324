/*
 * Checks OTP generation against the published RFC 6238 codes in two ways. One path goes through
 * the app's OtpProvider, which gives six digits for a counter taken from its own TimeStepCounter.
 * The other calls TimeBasedOTP directly, which gives eight digits from a millisecond time. The
 * provider's algorithm is set before each group of calls, and each seed is passed in the
 * provider's own text form.
 */
package com.meltera.enterprisetwo.otputils;

import static org.junit.Assert.assertEquals;

import com.meltera.hardotp.algorithm.TimeBasedOTP;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.TimeStepCounter;

/** RFC 6238 appendix B test vectors. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtpProviderTest {

    private static final String SEED_SHA1 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    private static final String SEED_SHA256 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA====";
    private static final String SEED_SHA512 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
            + "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNA=";

    @Test
    public void providerGivesTheLastSixDigitsOfTheRfcCodes() throws Exception {
        // The step of 30 is the RFC's, so for the codes to match, counterAt(59) must give the RFC
        // counter floor(59 / 30) = 1.
        OtpProvider provider = new OtpProvider(RuntimeEnvironment.getApplication(), 30);
        TimeStepCounter steps = provider.getTimeStep();

        // setAlgorithm stays in effect for the generate calls that follow, so each seed is paired
        // with the algorithm set just before it.
        provider.setAlgorithm("SHA1");
        assertEquals("287082", provider.generate(SEED_SHA1, steps.counterAt(59)));
        assertEquals("005924", provider.generate(SEED_SHA1, steps.counterAt(1234567890)));
        provider.setAlgorithm("SHA256");
        assertEquals("119246", provider.generate(SEED_SHA256, steps.counterAt(59)));
        provider.setAlgorithm("SHA512");
        assertEquals("618901", provider.generate(SEED_SHA512, steps.counterAt(2000000000)));
    }

    @Test
    public void timeBasedOtpGivesTheEightDigitRfcCodes() throws Exception {
        TimeBasedOTP otp = TimeBasedOTP.getInstance("HmacSHA1");
        // Here time is in milliseconds: 59000 is the RFC time 59 s and 1111111109000 is 1111111109
        // s, and the results are the full eight-digit codes; 94287082 ends in the 287082 that the
        // first test expects.
        otp.init(8, "12345678901234567890".getBytes("US-ASCII"));
        assertEquals("94287082", otp.generate(59000L, 0, 30));
        assertEquals("07081804", otp.generate(1111111109000L, 0, 30));
    }
}
