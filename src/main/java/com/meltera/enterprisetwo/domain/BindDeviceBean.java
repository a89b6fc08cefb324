package com.meltera.enterprisetwo.domain;

/**
 * Request body that binds this device to a Web account OTP entry scanned from a QR code.
 */
public class BindDeviceBean {
    private String applicationId;
    private String username;
    private String isInaccessible;
    private String name;
    private String deviceId;
    private String type;
    private String iosUuid;
    private String otp;

    public BindDeviceBean(String applicationId, String username, String isInaccessible, String name,
                          String deviceId, String type, String iosUuid, String otp) {
        this.applicationId = applicationId;
        this.username = username;
        this.isInaccessible = isInaccessible;
        this.name = name;
        this.deviceId = deviceId;
        this.type = type;
        this.iosUuid = iosUuid;
        this.otp = otp;
    }
}
