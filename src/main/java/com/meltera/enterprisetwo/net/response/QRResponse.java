package com.meltera.enterprisetwo.net.response;

/**
 * Answer carrying QR code content encrypted (info) under the key that authKey names. Used by the
 * app and by the certificate-login library.
 */
public class QRResponse extends BaseResponse {
    private String authKey;
    private String info;

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getInfo() {
        return info;
    }
}
