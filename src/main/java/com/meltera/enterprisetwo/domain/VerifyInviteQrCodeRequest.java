/*
 * Sends the state, enterpriseUuid and creator read from an invitation code, as
 * VerifyInviteQrCodeBean holds them but without its host, plus the device's type, id and SIM id.
 * The constructor fixes all six.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body that checks an invitation QR code with the server.
 */
public class VerifyInviteQrCodeRequest {
    private String state;
    private String enterpriseUuid;
    private String creator;
    private String type;
    private String deviceId;
    private String simId;

    public VerifyInviteQrCodeRequest(String state, String enterpriseUuid, String creator,
                                     String type, String deviceId, String simId) {
        this.state = state;
        this.enterpriseUuid = enterpriseUuid;
        this.creator = creator;
        this.type = type;
        this.deviceId = deviceId;
        this.simId = simId;
    }
}
