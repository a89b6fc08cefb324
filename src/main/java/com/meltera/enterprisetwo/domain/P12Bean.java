/*
 * Binds this device for certificate login. Device name, id, type, SIM id and iOS uuid describe the
 * device, username and pwd the account, and enterpriseId with pkiCode the company. The constructor
 * fixes all nine values; toString is the only other member.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body of /public/mobile/bind_pki_device, which binds the device and returns the user's
 * P12 certificate. pwd is sent encrypted.
 */
public class P12Bean {
    private String deviceName;
    private String deviceId;
    private String type;
    private String username;
    private String pwd;
    private String simId;
    private String enterpriseId;
    private String pkiCode;
    private String iosUuid;

    /**
     * Arguments follow field order, deviceName first and iosUuid last. They are all Strings in a
     * row, so swapped arguments still compile.
     */
    public P12Bean(String deviceName, String deviceId, String type, String username, String pwd,
                   String simId, String enterpriseId, String pkiCode, String iosUuid) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.type = type;
        this.username = username;
        this.pwd = pwd;
        this.simId = simId;
        this.enterpriseId = enterpriseId;
        this.pkiCode = pkiCode;
        this.iosUuid = iosUuid;
    }

    @Override
    public String toString() {
        return "P12Bean{"
            + "deviceName='" + deviceName + '\''
            + ", deviceId='" + deviceId + '\''
            + ", type='" + type + '\''
            + ", username='" + username + '\''
            + ", pwd='" + pwd + '\''
            + ", simId='" + simId + '\''
            + ", enterpriseId='" + enterpriseId + '\''
            + ", pkiCode='" + pkiCode + '\''
            + ", iosUuid='" + iosUuid + '\''
            + '}';
    }
}
