/*
 * Carries everything an invitation registration sends: the inviter, company uuid and state from
 * the scanned code, the device's type, id, SIM id and iOS uuid, and the chosen email, username and
 * password. The constructor sets all ten fields once. There are no getters or setters, so the
 * object does not change afterwards.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body that registers an account from an invitation QR code.
 */
public class InviteRegisterBean {
    private String creator;
    private String enterpriseUuid;
    private String state;
    private String type;
    private String deviceId;
    private String simId;
    private String email;
    private String username;
    private String pwd;
    private String iosUuid;

    public InviteRegisterBean(String creator, String enterpriseUuid, String state, String type,
                              String deviceId, String simId, String email, String username,
                              String pwd, String iosUuid) {
        this.creator = creator;
        this.enterpriseUuid = enterpriseUuid;
        this.state = state;
        this.type = type;
        this.deviceId = deviceId;
        this.simId = simId;
        this.email = email;
        this.username = username;
        this.pwd = pwd;
        this.iosUuid = iosUuid;
    }
}
