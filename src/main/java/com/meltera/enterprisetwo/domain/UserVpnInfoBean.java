/*
 * Plain holder of one VPN account: username and userSecret log in, vpnHost and vpnPort give the
 * gateway, and vpnVendor the vendor. Every field has a getter and a setter. The port is kept as
 * text, so no number range is checked here.
 */
package com.meltera.enterprisetwo.domain;

/**
 * The VPN account kept by VpnConfigStore: credentials, gateway and vendor.
 */
public class UserVpnInfoBean {
    private String username;
    private String userSecret;
    private String vpnHost;
    private String vpnPort;
    private String vpnVendor;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public void setVpnHost(String vpnHost) {
        this.vpnHost = vpnHost;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public void setVpnPort(String vpnPort) {
        this.vpnPort = vpnPort;
    }

    public String getVpnVendor() {
        return vpnVendor;
    }

    public void setVpnVendor(String vpnVendor) {
        this.vpnVendor = vpnVendor;
    }
}
