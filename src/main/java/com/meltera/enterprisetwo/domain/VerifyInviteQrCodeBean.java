package com.meltera.enterprisetwo.domain;

/**
 * An invitation QR code (decrypted): its state, the company, who invited, and the server host.
 */
public class VerifyInviteQrCodeBean {
    private String state;
    private String enterpriseUuid;
    private String creator;
    private String host;

    public VerifyInviteQrCodeBean(String state, String enterpriseUuid, String creator, String host) {
        this.state = state;
        this.enterpriseUuid = enterpriseUuid;
        this.creator = creator;
        this.host = host;
    }

    public String getState() {
        return state;
    }

    public String getEnterpriseUuid() {
        return enterpriseUuid;
    }

    public String getCreator() {
        return creator;
    }

    public String getHost() {
        return host;
    }
}
