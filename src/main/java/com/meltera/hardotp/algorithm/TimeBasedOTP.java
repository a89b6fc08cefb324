package com.meltera.hardotp.algorithm;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

/**
 * Template of a time-based one-time password: the time becomes a step counter (processTime), the
 * counter is mixed with the seed (processRandom), the result is cut to a number (processTruncate),
 * and that number is reduced to the requested digits with leading zeros.
 */
public abstract class TimeBasedOTP {

    /** Step used by {@link #generate(long)}: hardware tokens change their code once a minute. */
    private static final long DEFAULT_TIME_STEP = 60;

    private final String algorithm;
    protected byte[] seed;
    private int digits = 6;

    protected TimeBasedOTP(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * "SM3" gives the SM3 variant; any HMAC name the platform supports (HmacSHA1, HmacSHA256,
     * HmacSHA512, ...) gives {@link OathOTP}.
     */
    public static TimeBasedOTP getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("null");
        }
        if ("SM3".equalsIgnoreCase(algorithm)) {
            return new SM3OTP();
        }
        if (algorithm.toUpperCase().startsWith("HMAC")) {
            Mac.getInstance(algorithm);
            return new OathOTP(algorithm);
        }
        throw new NoSuchAlgorithmException(algorithm);
    }

    public void init(int digits, byte[] seed) {
        this.digits = digits;
        this.seed = seed;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /** Time in milliseconds, counted from 0 in steps of one minute. */
    public String generate(long currentTimestamp) {
        return generate(currentTimestamp, 0, DEFAULT_TIME_STEP);
    }

    /**
     * @param currentTimestamp time in milliseconds
     * @param t0               start time in milliseconds
     * @param timeStep         step in seconds
     */
    public String generate(long currentTimestamp, long t0, long timeStep) {
        long value = processTruncate(processRandom(processTime(currentTimestamp, t0, timeStep)));
        long modulo = 1;
        for (int i = 0; i < digits; i++) {
            modulo *= 10;
        }
        StringBuilder code = new StringBuilder(Long.toString(value % modulo));
        while (code.length() < digits) {
            code.insert(0, '0');
        }
        return code.toString();
    }

    /** Big-endian 8-byte form of value. */
    protected static byte[] long2byte(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xff);
            value >>>= 8;
        }
        return bytes;
    }

    protected abstract byte[] processTime(long currentTimestamp, long t0, long timeStep);

    protected abstract byte[] processRandom(byte[] message);

    protected abstract long processTruncate(byte[] raw);
}
