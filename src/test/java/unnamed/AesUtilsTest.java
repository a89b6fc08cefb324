/*
 * Checks two cipher pairs on the Robolectric host: text encrypted by AesCipher decrypts through
 * AesUtils only with the same key, and CryptoUtil's password encryption round-trips, as do crypt
 * followed by decrypt, on text with non-ASCII characters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AesUtilsTest {

    private static final String INFO = "{\"qrCodeLinkUrl\":\"https://idp.example/qr\",\"state\":\"s\"}";

    @Test
    public void decryptsWhatAesCipherEncryptedAndRejectsAWrongKey() throws Exception {
        String encrypted = new AesCipher("authKey-1").encrypt(INFO);
        assertEquals(INFO, AesUtils.decrypt(encrypted, "authKey-1"));
        // A wrong key is not required to throw; the test only asks that the original text does not
        // come back.
        assertNotEquals(INFO, AesUtils.decrypt(encrypted, "authKey-2"));
    }

    @Test
    public void passwordCipherRoundTripsAndCryptIsItsOwnInverse() {
        String stored = CryptoUtil.encrypt("p12-密码", "jni-key");
        assertNotEquals("p12-密码", stored);
        assertEquals("p12-密码", CryptoUtil.decryptPassword(stored, "jni-key"));
        assertEquals("p12-密码", CryptoUtil.decrypt(CryptoUtil.crypt("p12-密码", "jni-key"), "jni-key"));
    }
}
