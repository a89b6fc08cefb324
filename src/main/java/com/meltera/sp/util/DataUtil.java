/*
 * Converts between byte arrays and hexadecimal strings; both directions return null for null
 * input.
 */
package com.meltera.sp.util;

/**
 * Hex text to bytes and back.
 */
public final class DataUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private DataUtil() {
    }

    /** Upper-case hex, two digits a byte. */
    public static String transformByteArrayToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift is needed because bytes are signed. Byte 0xAB is -85, -85
            // >> 4 is -6, and -6 & 0xf is 10, which gives "A"; the low nibble gives "B".
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    /** Either case; an odd length or a non-hex digit throws IllegalArgumentException. */
    public static byte[] transformHexStringToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("十六进制字符串长度必须为偶数");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, and the check
            // below turns that into an exception. For "0a" it gives 0 and 10, which make byte
            // 0x0A.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("非法的十六进制字符串: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
