/*
 * Derives a 256-bit AES key by hashing a password with SHA-256, then encrypts and decrypts UTF-8
 * strings in CBC mode with PKCS7 padding, passing ciphertext around as Base64 text. The
 * constructor builds the key, the Cipher and the IV once. encrypt and decrypt each re-initialise
 * the one shared, stateful Cipher in their own mode before use, so concurrent calls on one
 * instance would interfere with each other.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private final SecretKeySpec key;
    private final Cipher cipher;
    /**
     * Set once in the constructor and used by both directions, so decrypt only recovers text that
     * was produced with this same IV.
     */
    private AlgorithmParameterSpec ivSpec;

    public AesCipher(final String password)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes);

        // SHA-256 always yields exactly 32 bytes, so the copy takes the whole digest and the key
        // is 256 bits long.
        final byte[] keyBytes = new byte[32];
        final byte[] digested = digest.digest();
        System.arraycopy(digested, 0, keyBytes, 0, keyBytes.length);


        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        key = new SecretKeySpec(keyBytes, "AES");
        ivSpec = createIv();
    }

    /**
     * Every call returns a new spec holding the same 16 bytes, which is one AES block.
     */
    public AlgorithmParameterSpec createIv() {
        final byte[] iv = {0x02, 0x08, 0x03, 0x05, 0x04, 0x05, 0x03, 0x02,
                0x03, 0x00, 0x02, 0x01, 0x00, 0x07, 0x09, 0x01};
        return new IvParameterSpec(iv);
    }

    public String encrypt(final String plainMessage)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        final byte[] cipherText = cipher.doFinal(plainMessage.getBytes("UTF-8"));
        String result = new String(android.util.Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
        // Base64.DEFAULT wraps its output with newlines; removing them gives one-line text, and
        // decrypt can still decode that text.
        result = result.replace("\n", "");
        return result;
    }

    public String decrypt(final String cipherText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        final byte[] decodedCipherText = android.util.Base64.decode(cipherText, Base64.DEFAULT);
        // A wrong password or altered ciphertext normally fails here with BadPaddingException
        // instead of returning garbage.
        final byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
        final String message = new String(decryptedBytes, "UTF-8");
        return message;
    }

}
