package unnamed;

import com.meltera.enterprisetwo.otputils.Base32String;

/**
 * Reads the OTP secret of an IdP app's binding QR code. The secret is Base32 text and is stored and
 * used as given (OtpDatabase, IdpAppsAdapter), so decoding checks it and hands back the same text.
 */
final class OtpSecretDecoder {

    private OtpSecretDecoder() {
    }

    /**
     * Throws DecodingException for a character outside the Base32 alphabet, so no code is made
     * from a broken secret.
     */
    static String decode(String secret) throws Base32String.DecodingException {
        Base32String.decode(secret);
        return secret;
    }
}
