package com.meltera.sp.crypto;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * A javax.crypto.Cipher that collects all it outputs, so doFinal returns the whole result. Apart
 * from a bad key, failures come out unchecked (IllegalStateException with the cause).
 */
public class CipherAgent {

    private final Cipher cipher;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private CipherAgent(Cipher cipher) {
        this.cipher = cipher;
    }

    public static CipherAgent getInstance(String transformation) {
        try {
            return new CipherAgent(Cipher.getInstance(transformation));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** mode: 1 encrypt, 2 decrypt (Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE). */
    public void init(int mode, Key key) throws InvalidKeyException {
        output.reset();
        cipher.init(mode, key);
    }

    public void update(byte[] data) {
        byte[] part = cipher.update(data);
        if (part != null) {
            output.write(part, 0, part.length);
        }
    }

    public byte[] doFinal() {
        try {
            byte[] last = cipher.doFinal();
            if (last != null) {
                output.write(last, 0, last.length);
            }
            return output.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            output.reset();
        }
    }
}
