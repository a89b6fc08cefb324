/*
 * Computes one-time passwords by overriding three steps of TimeBasedOTP. processTime turns a
 * timestamp into a step counter, processRandom takes an HMAC of that message keyed with the
 * inherited seed, and processTruncate reduces the MAC to a 31-bit number.
 */
package com.meltera.hardotp.algorithm;

import java.lang.reflect.UndeclaredThrowableException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OathOTP extends TimeBasedOTP {

    /**
     * Holds the step count from the most recent processTime call.
     */
    private long counter = 0;

    public OathOTP(String s) {
        super(s);
    }

    @Override
    protected byte[] processTime(long currentTimestamp, long t0, long timeStep) {
        // Timestamps are in milliseconds and timeStep in seconds, so 95000 ms after t0 with a 30 s
        // step gives 95 / 30 = 3.
        counter = (currentTimestamp - t0) / 1000 / timeStep;
        return long2byte(counter);
    }

    @Override
    protected byte[] processRandom(byte[] message) {
        try {
            Mac hmac = Mac.getInstance(getAlgorithm());
            SecretKeySpec macKey = new SecretKeySpec(seed, "RAW");
            hmac.init(macKey);
            return hmac.doFinal(message);
        } catch (Throwable t) {
            // Any failure, such as an unknown algorithm name or a rejected key, is rethrown
            // unchecked.
            throw new UndeclaredThrowableException(t);
        }
    }

    // Dynamic truncation: the low nibble of the last byte selects a 4-byte window
    @Override
    protected long processTruncate(byte[] raw) {
        // The offset runs from 0 to 15, so raw needs at least 19 bytes; a last byte of 0x5A picks
        // bytes 10 to 13.
        final int offset = raw[raw.length - 1] & 0xf;
        int binary = 0;
        // Masking the top byte with 0x7f drops the sign bit, which keeps the result a non-negative
        // 31-bit value.
        binary |= (raw[offset] & 0x7f) << 24;
        binary |= (raw[offset + 1] & 0xff) << 16;
        binary |= (raw[offset + 2] & 0xff) << 8;
        binary |= (raw[offset + 3] & 0xff);
        return binary;
    }
}
