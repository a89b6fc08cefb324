/*
 * Encrypts and decrypts strings with AES, using the UTF-8 bytes of the preference stored under
 * "uuid" as the key and Base64 text as the ciphertext form. Both methods return an empty string
 * when that preference or the input is empty. When the cipher fails, encrypt returns an empty
 * string while decrypt returns its input unchanged.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.meltera.enterprisetwo.application.MelteRaApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher2 {

    public static String encrypt(String value){


        if (TextUtils.isEmpty(AppPreferences.getString(MelteRaApplication.getAppContext(), "uuid"))){
            return "";
        }

        String result = "";
        if (TextUtils.isEmpty(value)){
            return result;
        }
        try {

            String keyAES = AppPreferences.getString(MelteRaApplication.getAppContext(), "uuid");

            // The key is the stored value's UTF-8 bytes, so their count must be a length AES
            // accepts (16, 24 or 32); any other length makes init throw, and the catch then
            // returns an empty string.
            byte[] key = keyAES.getBytes("UTF-8");
            byte[] data = value.getBytes("UTF-8");

            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Encode bytes to base64 to get a string
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);

        } catch (Exception e){
            return result;
        }
    }

    public static String decrypt(String value) {


        if (TextUtils.isEmpty(AppPreferences.getString(MelteRaApplication.getAppContext(), "uuid"))){
            return "";
        }

        String result = "";
        if (TextUtils.isEmpty(value)){
            return result;
        }
        try {

            String keyAES = AppPreferences.getString(MelteRaApplication.getAppContext(), "uuid");

            byte[] key = keyAES.getBytes("UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

            Cipher dcipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            dcipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Base64.DEFAULT on decode also accepts the NO_WRAP text that encrypt produces.
            byte[] dec = dcipher.doFinal(Base64.decode(value, Base64.DEFAULT));

            result = new String(dec, "UTF-8");

        } catch (Exception e ){
            // Any failure, such as input that is not Base64 ciphertext under the current key,
            // returns the input as it was rather than an empty string.
            return value;

        }

        return result;
    }


}
