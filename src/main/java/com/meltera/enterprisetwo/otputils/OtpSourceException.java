package com.meltera.enterprisetwo.otputils;

/**
 * Exception thrown when an OTP cannot be generated.
 */
public class OtpSourceException extends Exception {
    public OtpSourceException(String message) {
        super(message);
    }

    /**
     * Wraps a GeneralSecurityException so the underlying cause stays attached.
     */
    public OtpSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
