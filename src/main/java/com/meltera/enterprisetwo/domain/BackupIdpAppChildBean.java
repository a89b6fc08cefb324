/*
 * Read-only holder with one getter per field. Unlike AddIdpAppBean, it names the app
 * applicationName rather than name, so the two classes do not share that field name.
 */
package com.meltera.enterprisetwo.domain;

/**
 * One Web account OTP entry of the server-side backup (BackupIdpAppList).
 */
public class BackupIdpAppChildBean {
    private String applicationId;
    private String applicationName;
    private String username;
    private String otpSecret;
    private String isInaccessible;
    private String send_time;

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getUsername() {
        return username;
    }

    public String getOtpSecret() {
        return otpSecret;
    }

    public String getIsInaccessible() {
        return isInaccessible;
    }

    public String getSend_time() {
        return send_time;
    }
}
