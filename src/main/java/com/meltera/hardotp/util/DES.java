package com.meltera.hardotp.util;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * One DES block with a 56-bit key given as 7 bytes (MS-CHAP, RFC 2759 DesEncrypt): the key is
 * spread over 8 bytes, 7 key bits each, the low bit of each byte being the parity bit.
 */
public class DES {

    private final DESEngine engine = new DESEngine();

    public DES(byte[] key7) {
        byte[] key = new byte[8];
        key[0] = key7[0];
        key[1] = (byte) ((key7[0] << 7) | ((key7[1] & 0xff) >>> 1));
        key[2] = (byte) ((key7[1] << 6) | ((key7[2] & 0xff) >>> 2));
        key[3] = (byte) ((key7[2] << 5) | ((key7[3] & 0xff) >>> 3));
        key[4] = (byte) ((key7[3] << 4) | ((key7[4] & 0xff) >>> 4));
        key[5] = (byte) ((key7[4] << 3) | ((key7[5] & 0xff) >>> 5));
        key[6] = (byte) ((key7[5] << 2) | ((key7[6] & 0xff) >>> 6));
        key[7] = (byte) (key7[6] << 1);
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) ((key[i] & 0xfe) | (Integer.bitCount(key[i] & 0xfe) % 2 == 0 ? 1 : 0));
        }
        engine.init(true, new KeyParameter(key));
    }

    /** Encrypts the first 8 bytes of in into the first 8 bytes of out. */
    public void encrypt(byte[] in, byte[] out) {
        engine.processBlock(in, 0, out, 0);
    }
}
