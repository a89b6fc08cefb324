package com.meltera.hardotp.util;

/**
 * The standard Base64 alphabet encoder/decoder behind {@link Base64}; BouncyCastle's does the
 * work.
 */
public class Base64Encoder extends org.bouncycastle.util.encoders.Base64Encoder {
}
