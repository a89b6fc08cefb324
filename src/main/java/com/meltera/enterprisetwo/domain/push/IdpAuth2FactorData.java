package com.meltera.enterprisetwo.domain.push;

/**
 * Push asking the user to confirm a login to a Web account whose OTP this device holds.
 */
public class IdpAuth2FactorData extends PushBaseMessage {
    private String otpApplicationId;
    private String otpUsername;
    private String verifyCode;

    public String getOtpApplicationId() {
        return otpApplicationId;
    }

    public String getOtpUsername() {
        return otpUsername;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
