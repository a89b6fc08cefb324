/*
 * Checks a one-time code against a CHAP response. The code is hashed with MD5 together with the
 * identifier byte and the challenge, and the digest must equal the 16 bytes stored after the
 * identifier. verify in the base class calls compare with each candidate code.
 */
package com.meltera.hardotp;

import com.meltera.hardotp.util.MsChapV2Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChapOtpCodeVerifier extends HardOtpCodeVerifier {

    // ChapPassword必须是17个字节，标识+真实数据
    private byte[] chapPassword;
    private byte[] chapChallenge;


    public ChapOtpCodeVerifier(byte[] chapPassword, byte[] chapChallenge) {

        this.chapPassword = chapPassword;
        this.chapChallenge = chapChallenge;


    }

    @Override
    boolean compare(String code) {

        if (code == null || code.length() == 0) {
            return false;
        }

        if (chapChallenge == null || chapChallenge.length != 16) {
            // Chap的Challenge必须要是16个字节长度
            return false;
        }

        if (chapPassword == null || chapPassword.length != 17) {
            // Chap的Password必须要是17个字节长度,第一个是标识
            return false;
        }

        // Byte 0 of the password is the identifier and bytes 1 to 16 are the expected digest,
        // hence the i + 1 offset below.
        byte identifier = chapPassword[0];

        try {
            byte[] actualMd5;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The hash order is identifier, then the UTF-8 code, then the challenge; any other
            // order gives a different digest.
            messageDigest.update(identifier);
            messageDigest.update(MsChapV2Util.getUtf8Bytes(code));

            actualMd5 = messageDigest.digest(chapChallenge);

            for (int i = 0; i < 16; i++) {
                if (actualMd5[i] != chapPassword[i + 1]) {
                    return false;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        }


        return true;
    }


}
