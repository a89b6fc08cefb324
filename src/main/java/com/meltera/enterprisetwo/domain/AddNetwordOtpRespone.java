/*
 * Read-only result of registering a network account. It holds the server's uuid and creation time
 * plus the account's name, username, secret and QR text, on top of whatever BaseResponse carries.
 * With no setters or constructor, the fields get values only by being filled from parsed data.
 */
package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

/**
 * The server's answer to AddNetWorkOtp: the stored network account, kept in otp_table (type '1').
 */
public class AddNetwordOtpRespone extends BaseResponse {
    private String uuid;
    private String qrCodeStr;
    private String createTime;
    private String networkName;
    private String networkOtpUsername;
    private String networkSecret;

    public String getUuid() {
        return uuid;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkOtpUsername() {
        return networkOtpUsername;
    }

    public String getNetworkSecret() {
        return networkSecret;
    }
}
