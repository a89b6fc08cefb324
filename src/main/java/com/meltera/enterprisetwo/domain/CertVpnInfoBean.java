package com.meltera.enterprisetwo.domain;

/**
 * VPN account fetched from the link of a VPN QR code: gateway, vendor, login type and the user's
 * credentials.
 */
public class CertVpnInfoBean {
    private String loginType;
    private String username;
    private String userSecret;
    private String userUuid;
    private String vpnHost;
    private String vpnPort;
    private String vpnVendor;
    private String policyport;
    private String vpnRemoteCertUrl;

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public String getVpnVendor() {
        return vpnVendor;
    }

    public String getPolicyport() {
        return policyport;
    }

    public String getVpnRemoteCertUrl() {
        return vpnRemoteCertUrl;
    }
}
