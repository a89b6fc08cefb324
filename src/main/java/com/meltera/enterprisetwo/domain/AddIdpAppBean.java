/*
 * Plain holder for one Web account OTP entry. Every field is a String except progress. Each field
 * has a getter, and all but send_time also have a setter.
 */
package com.meltera.enterprisetwo.domain;

/**
 * A Web account OTP entry: parsed from the binding QR code and kept in otp_table (type '0').
 * progress is only the countdown shown in the list.
 */
public class AddIdpAppBean {
    private String applicationId;
    private String username;
    private String name;
    private String otpSecret;
    private String isInaccessible;
    /**
     * With no setter, send_time is null unless something fills fields directly, as JSON parsing
     * does.
     */
    private String send_time;
    /**
     * Being transient, Gson with default settings leaves this out of JSON in both directions. It
     * starts at 0 and holds whatever setProgress last set.
     */
    private transient int progress;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOtpSecret() {
        return otpSecret;
    }

    public void setOtpSecret(String otpSecret) {
        this.otpSecret = otpSecret;
    }

    public String getIsInaccessible() {
        return isInaccessible;
    }

    public void setIsInaccessible(String isInaccessible) {
        this.isInaccessible = isInaccessible;
    }

    public String getSend_time() {
        return send_time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
