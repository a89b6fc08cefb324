package com.meltera.enterprisetwo.domain;

/**
 * Request body that fetches the VPN user's certificate with an SMS code (captcha login).
 */
public class CertDownloadBean {
    private String deviceName;
    private String deviceId;
    private String type;
    private String iosUuid;
    private String simId;
    private String username;
    private String captcha;

    public CertDownloadBean(String deviceName, String deviceId, String type, String iosUuid,
                            String simId, String username, String captcha) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.type = type;
        this.iosUuid = iosUuid;
        this.simId = simId;
        this.username = username;
        this.captcha = captcha;
    }
}
