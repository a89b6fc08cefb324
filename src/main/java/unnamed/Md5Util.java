/*
 * Produces lowercase hex MD5 digests: a 32-character form in two variants and a 16-character form
 * cut from its middle. Failures become empty strings rather than exceptions.
 */
package unnamed;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5的工具类
 */
public class Md5Util {

    /**
     * MD5加密后的缩减版（只有16位）
     *
     * @param password 密码
     * @return 返回16位的MD5密码
     */
    public static String md5Short(String password) {
        String md5Leng32 = md5HexLogged(password);
        // Catches the empty result that md5HexLogged gives for empty input or a missing algorithm;
        // a full digest has 32 characters, and characters 8 to 23 are kept.
        if (md5Leng32.length() < 24) {
            return "";
        }
        String md5Short16 = md5Leng32.substring(8, 24);
        return md5Short16;
    }

    /**
     * 生成32位的16进制MD5字符串
     */
    public static String md5HexLogged(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }

        MessageDigest messageDigest = null;
        //　使用加密为MD5加密
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            ErrorReporter.report(e);
            return "";
        }
        // Each char is narrowed to its low 8 bits, so the result equals md5Hex only for ASCII
        // input; a char above 0xFF loses its high byte.
        char[] charArray = password.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] digest = messageDigest.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff maps a negative byte into 0-255, and values below 16 get a leading
            // zero so each byte gives two digits; for example 0x0a becomes "0a".
            int val = ((int) digest[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        Logger2.log("EncryptUtils", "hexValue.toString()--length " + hexValue.length());
        return hexValue.toString();
    }

    /**
     * 用于获取一个String的md5值
     */
    public static String md5Hex(String str) {
        MessageDigest md5;
        String hashText = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, and a null str throws
            // NullPointerException, which the catch below does not handle.
            md5.update(str.getBytes());
            byte[] digest = md5.digest();
            StringBuffer hexString = new StringBuffer("");
            int i;
            for (int offset = 0; offset < digest.length; offset++) {
                i = digest[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(i));
            }
            hashText = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return hashText;
    }
}
