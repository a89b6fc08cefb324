/*
 * Accepts a generated code only when it equals the stored code exactly.
 */
package com.meltera.hardotp;

public class PlainOtpCodeVerifier extends HardOtpCodeVerifier {

    private String code;

    public PlainOtpCodeVerifier(String code) {
        this.code = code;
    }

    @Override
    boolean compare(String input) {
        return input.equals(code);
    }
}
