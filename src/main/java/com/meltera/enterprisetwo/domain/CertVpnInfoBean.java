package com.meltera.enterprisetwo.domain;

import com.google.gson.annotations.SerializedName;

/**
 * VPN account read from a VPN QR code: gateway, vendor, login type and the user's credentials.
 * The QR text names them with the short keys its readers test for (vh, vp, un, us, lt, ru).
 */
public class CertVpnInfoBean {
    @SerializedName(value = "lt", alternate = "loginType")
    private String loginType;
    @SerializedName(value = "un", alternate = "username")
    private String username;
    @SerializedName(value = "us", alternate = "userSecret")
    private String userSecret;
    private String userUuid;
    @SerializedName(value = "vh", alternate = "vpnHost")
    private String vpnHost;
    @SerializedName(value = "vp", alternate = "vpnPort")
    private String vpnPort;
    private String vpnVendor;
    private String policyport;
    @SerializedName(value = "ru", alternate = "vpnRemoteCertUrl")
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
