package com.meltera.enterprisetwo.domain;

/**
 * A VPN QR code: the company name, whether VPN is on, and the link the VPN account is fetched
 * from. VpnScanStore keeps it.
 */
public class VPNScanBean {
    private String enterpriseName;
    private String qrCodeLinkUrl;
    private boolean enabledVPN;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getQrCodeLinkUrl() {
        return qrCodeLinkUrl;
    }

    public void setQrCodeLinkUrl(String qrCodeLinkUrl) {
        this.qrCodeLinkUrl = qrCodeLinkUrl;
    }

    public boolean isEnabledVPN() {
        return enabledVPN;
    }

    public void setEnabledVPN(boolean enabledVPN) {
        this.enabledVPN = enabledVPN;
    }
}
