/*
 * Tests the hardware-token verifiers against codes that TimeBasedOTP computes from the same seed.
 * Each verifier is built around one form of the user's answer: the plain code, a CHAP response or
 * an MS-CHAPv2 response. Expected codes come from codeAt, so the verifier and the test must derive
 * codes within the same minute, and the @Before step keeps a test from crossing a minute boundary.
 * The MS-CHAPv2 test first pins MsChapV2Util to the published RFC 2759 vectors before using it
 * with OTP codes.
 */
package com.meltera.hardotp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltera.hardotp.algorithm.TimeBasedOTP;
import com.meltera.hardotp.pojo.OtpVerifyResult;
import com.meltera.hardotp.util.MsChapV2Util;

import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;

public class HardOtpCodeVerifierTest {

    private static final byte[] SEED = "hardware-token-seed".getBytes();

    @Before
    public void awayFromAMinuteBoundary() throws InterruptedException {
        // codes change every minute; keep each test inside one minute
        if (System.currentTimeMillis() % 60000 > 55000) {
            // From 55 s onward, a 6 s sleep moves into the next minute. Even from 59.999 s that
            // leaves about 54 s before the code changes.
            Thread.sleep(6000);
        }
    }

    /**
     * Gives the six-digit code for the seed shifted by whole minutes from now, so codeAt(1) is the
     * code one step ahead and codeAt(-1) the code one step behind.
     */
    private static String codeAt(int minutesFromNow) throws Exception {
        TimeBasedOTP otp = TimeBasedOTP.getInstance("HmacSHA1");
        otp.init(6, SEED);
        return otp.generate(System.currentTimeMillis() + minutesFromNow * 60000L);
    }

    @Test
    public void findsACodeOneStepOffInsideTheWindowOnly() throws Exception {
        // With a last verify argument of 1, codes one step ahead or behind are accepted and
        // getDrift reports +1 or -1. A code three steps ahead is refused.
        OtpVerifyResult ahead = new PlainOtpCodeVerifier(codeAt(1)).verify(SEED, "HmacSHA1", 0, 1);
        assertTrue(ahead.isSuccess());
        assertEquals(1, ahead.getDrift());

        OtpVerifyResult behind = new PlainOtpCodeVerifier(codeAt(-1)).verify(SEED, "HmacSHA1", 0, 1);
        assertTrue(behind.isSuccess());
        assertEquals(-1, behind.getDrift());

        assertFalse(new PlainOtpCodeVerifier(codeAt(3)).verify(SEED, "HmacSHA1", 0, 1).isSuccess());
        // An unknown MAC name must yield a failed result rather than an exception, or the
        // assertion would never be reached.
        assertFalse(new PlainOtpCodeVerifier(codeAt(0)).verify(SEED, "NoSuchMac", 0, 1).isSuccess());
    }

    @Test
    public void chapAcceptsTheRightResponseOnly() throws Exception {
        byte[] challenge = Hex.decode("00112233445566778899aabbccddeeff");
        // Builds a CHAP response as MD5 over the identifier byte, the OTP code and the challenge,
        // in the RFC 1994 order.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update((byte) 7);
        md5.update(codeAt(0).getBytes("UTF-8"));
        byte[] hash = md5.digest(challenge);
        // The verifier takes 17 bytes: the identifier 7 first, then the 16-byte MD5 hash.
        byte[] chapPassword = new byte[17];
        chapPassword[0] = 7;
        System.arraycopy(hash, 0, chapPassword, 1, 16);

        assertTrue(new ChapOtpCodeVerifier(chapPassword, challenge).verify(SEED, "HmacSHA1", 0, 0).isSuccess());
        // Flipping one bit of the hash's last byte must make the same verifier refuse.
        chapPassword[16] ^= 1;
        assertFalse(new ChapOtpCodeVerifier(chapPassword, challenge).verify(SEED, "HmacSHA1", 0, 0).isSuccess());
    }

    @Test
    public void msChapV2MatchesRfc2759AndAcceptsTheRightResponseOnly() throws Exception {
        // These are RFC 2759's example challenges, user name and password. The next two assertions
        // check the NT response and the authenticator response against that RFC's expected values.
        byte[] authChallenge = Hex.decode("5B5D7C7D7B3F2F3E3C2C602132262628");
        byte[] peerChallenge = Hex.decode("21402324255E262A28295F2B3A337C7E");
        byte[] ntResponse = MsChapV2Util.generateNTResponse(authChallenge, peerChallenge, "User", "clientPass");
        assertArrayEquals(Hex.decode("82309ECD8D708B5EA08FAA3981CD83544233114A3D85D6DF"), ntResponse);
        assertArrayEquals(Hex.decode("407A5589115FD0D6209F510FE9C04566932CDA56"),
                MsChapV2Util.generateAuthenticatorResponse(authChallenge, peerChallenge, "User", "clientPass", ntResponse));

        // The current minute's OTP code serves as the MS-CHAPv2 password, so the verifier must
        // find the code whose NT response matches.
        byte[] response = MsChapV2Util.generateNTResponse(authChallenge, peerChallenge, "User", codeAt(0));
        assertTrue(new MsChapV2OtpCodeVerifier("User", response, authChallenge, peerChallenge)
                .verify(SEED, "HmacSHA1", 0, 0).isSuccess());
        // One bit flipped in the first byte of the NT response must be refused.
        response[0] ^= 1;
        assertFalse(new MsChapV2OtpCodeVerifier("User", response, authChallenge, peerChallenge)
                .verify(SEED, "HmacSHA1", 0, 0).isSuccess());
    }
}
