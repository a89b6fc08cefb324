package com.meltera.enterprisetwo.domain;

/**
 * Request body that unbinds a Web account OTP entry from this device.
 */
public class DeleteIdpAppBean {
    private String applicationId;
    private String username;
    private String deviceId;

    public DeleteIdpAppBean(String applicationId, String username, String deviceId) {
        this.applicationId = applicationId;
        this.username = username;
        this.deviceId = deviceId;
    }
}
