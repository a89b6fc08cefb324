package com.meltera.hardotp.algorithm;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * SM3 dynamic password (GM/T 0021 style): SM3 over the seed followed by the 8-byte time-step
 * counter; the 256-bit digest is cut by adding its eight 32-bit words modulo 2^32.
 */
public class SM3OTP extends TimeBasedOTP {

    public SM3OTP() {
        super("SM3");
    }

    @Override
    protected byte[] processTime(long currentTimestamp, long t0, long timeStep) {
        return long2byte((currentTimestamp - t0) / 1000 / timeStep);
    }

    @Override
    protected byte[] processRandom(byte[] message) {
        SM3Digest digest = new SM3Digest();
        digest.update(seed, 0, seed.length);
        digest.update(message, 0, message.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    @Override
    protected long processTruncate(byte[] raw) {
        long sum = 0;
        for (int i = 0; i + 3 < raw.length; i += 4) {
            sum += ((raw[i] & 0xffL) << 24) | ((raw[i + 1] & 0xffL) << 16)
                    | ((raw[i + 2] & 0xffL) << 8) | (raw[i + 3] & 0xffL);
        }
        return sum & 0xffffffffL;
    }
}
