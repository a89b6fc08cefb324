package com.meltera.enterprisetwo.domain;

/**
 * The company data carried by the binding QR code (decrypted): host, app key and secret, names,
 * logo, login type and PKI code. AppPrefs keeps it.
 */
public class ScanData {
    public String enterpriseHost;
    public String appKey;
    public String appSecret;
    public String enterpriseId;
    public String enterpriseFullName;
    public String enterpriseShortName;
    public String enterprisePhone;
    public String loginType;
    public String logoUrl;
    public String pkiCode;

    /**
     * Leaves out the app secret.
     */
    @Override
    public String toString() {
        return "ScanData{"
            + "enterpriseHost='" + enterpriseHost + '\''
            + ", appKey='" + appKey + '\''
            + ", enterpriseId='" + enterpriseId + '\''
            + ", enterpriseFullName='" + enterpriseFullName + '\''
            + ", enterpriseShortName='" + enterpriseShortName + '\''
            + ", enterprisePhone='" + enterprisePhone + '\''
            + ", loginType='" + loginType + '\''
            + ", logoUrl='" + logoUrl + '\''
            + ", pkiCode='" + pkiCode + '\''
            + '}';
    }
}
