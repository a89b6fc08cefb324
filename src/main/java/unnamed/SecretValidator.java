package unnamed;

import android.text.TextUtils;

import com.meltera.enterprisetwo.otputils.Base32String;

/**
 * 校验手动输入的OTP密钥
 */
public class SecretValidator {

    /**
     * True when the secret is non-empty Base32 that decodes to at least one byte.
     */
    public static boolean isValid(String secret) {
        if (TextUtils.isEmpty(secret)) {
            return false;
        }
        try {
            return Base32String.decode(secret).length > 0;
        } catch (Base32String.DecodingException e) {
            return false;
        }
    }
}
