package com.meltera.enterprisetwo.domain;

/**
 * Request body that registers a network (COTP) account with the server.
 */
public class AddNetWorkOtp {
    private String networkOtpUsername;
    private String networkName;
    private String networkSecret;
    private String qrCodeStr;

    public AddNetWorkOtp(String networkOtpUsername, String networkName, String networkSecret, String qrCodeStr) {
        this.networkOtpUsername = networkOtpUsername;
        this.networkName = networkName;
        this.networkSecret = networkSecret;
        this.qrCodeStr = qrCodeStr;
    }
}
