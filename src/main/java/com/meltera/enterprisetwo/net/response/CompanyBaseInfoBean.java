/*
 * Serializable holder for an enterprise's base settings (logo, name, expiry, password and username
 * policy) and its OTP settings. Only the OTP settings are persisted. store writes the OTP flag,
 * algorithm and period of a given bean to a private SharedPreferences file. getCompanyBaseInfoBean
 * reads them back into a new bean and substitutes defaults for missing or invalid values. All
 * other fields live only in memory and come back as defaults after a reload. Both methods depend
 * on the key constants, so renaming a key stops previously stored values from being read.
 */
package com.meltera.enterprisetwo.net.response;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Arrays;

public class CompanyBaseInfoBean implements Serializable {
    /**
     * Declared here directly because this class does not extend BaseResponse. The name and type
     * match that class's fields.
     */
    private int errorNumber;
    private String[] errors;
    private String logoUrl;
    private String enterpriseName;
    private boolean expired;
    private String email;
    private String expiredDate;
    private boolean showPKIMobile;
    private String pwdPolicyType;
    /**
     * A primitive, so it is zero until set.
     */
    private int passwordLength;

    private String usernamePolicy;
    //OTP信息
    private boolean enabledOtpConfig;
    /**
     * Name of the OTP algorithm. When loaded from storage it defaults to HmacSHA1.
     */
    private String algorithm;
    /**
     * OTP time step. A stored value of zero or below is replaced by 30 on load.
     */
    private int period;
    private String status;


    public String getEmail() {
        return email;
    }

    public boolean isShowPKIMobile() {
        return showPKIMobile;
    }

    public void setShowPKIMobile(boolean showPKIMobile) {
        this.showPKIMobile = showPKIMobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * Used by getCompanyBaseInfoBean to start from a bean whose fields are all at their defaults.
     */
    public CompanyBaseInfoBean() {
    }

    /**
     * Sets only the error and branding fields. Every other field keeps its Java default of false,
     * 0 or null.
     */
    public CompanyBaseInfoBean(
        int errorNumber,
        String[] errors,
        String logoUrl,
        String enterpriseName) {
        this.errorNumber = errorNumber;
        this.errors = errors;
        this.logoUrl = logoUrl;
        this.enterpriseName = enterpriseName;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String[] getErrors() {
        return errors;
    }

    public void setErrors(String[] errors) {
        this.errors = errors;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getPwdPolicyType() {
        return pwdPolicyType;
    }

    public void setPwdPolicyType(String pwdPolicyType) {
        this.pwdPolicyType = pwdPolicyType;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
    }

    public String getUsernamePolicy() {
        return usernamePolicy;
    }

    public void setUsernamePolicy(String usernamePolicy) {
        this.usernamePolicy = usernamePolicy;
    }

    public boolean isEnabledOtpConfig() {
        return enabledOtpConfig;
    }

    public void setEnabledOtpConfig(boolean enabledOtpConfig) {
        this.enabledOtpConfig = enabledOtpConfig;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Stores the argument, not this object. A null argument writes nothing.
     */
    public void store(CompanyBaseInfoBean baseInfoBean, Context context) {
        if (baseInfoBean == null) {
            return;
        }

        // Only the three OTP fields are written. putString with a null algorithm removes that key,
        // so the next load yields HmacSHA1. apply() updates the in-memory copy at once and writes
        // to disk in the background.
        context.getSharedPreferences(IDP2_COMPANY_BASE_INFO, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(IDP2_ENABLED_OTP_CONFIG_KEY, baseInfoBean.isEnabledOtpConfig())
            .putString(IDP2_OTP_ALGORITHM_KEY, baseInfoBean.getAlgorithm())
            .putInt(IDP2_OTP_PERIOD_KEY, baseInfoBean.getPeriod())
            .apply();
    }

    /**
     * Returns a new bean in which only the OTP fields are filled from storage; the rest stay at
     * their defaults.
     */
    public static CompanyBaseInfoBean getCompanyBaseInfoBean(Context context) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(IDP2_COMPANY_BASE_INFO, Context.MODE_PRIVATE);
        CompanyBaseInfoBean infoBean = new CompanyBaseInfoBean();
        // When the key is absent, OTP is treated as disabled.
        infoBean.setEnabledOtpConfig(sharedPreferences.getBoolean(IDP2_ENABLED_OTP_CONFIG_KEY, false));
        infoBean.setAlgorithm(sharedPreferences.getString(IDP2_OTP_ALGORITHM_KEY, "HmacSHA1"));

        final int defaultValue = 30;
        int period = sharedPreferences.getInt(IDP2_OTP_PERIOD_KEY, defaultValue);
        // Guards against a stored period of zero or a negative number. A stored 0 becomes 30, a
        // stored 60 stays 60, and a missing key yields 30 directly.
        period = period > 0 ? period : defaultValue;
        infoBean.setPeriod(period);

        return infoBean;
    }

    /**
     * Name of the preferences file that store and getCompanyBaseInfoBean both use.
     */
    public static final String IDP2_COMPANY_BASE_INFO = "idp2_company_base_info";
    public static final String IDP2_ENABLED_OTP_CONFIG_KEY = "idp2_enabled_otp_config_key";
    public static final String IDP2_OTP_ALGORITHM_KEY = "idp2_otp_algorithm_key";
    public static final String IDP2_OTP_PERIOD_KEY = "idp2_otp_period_key";

    /**
     * Lists every field and expands the errors array with Arrays.toString, so the array's contents
     * print instead of its identity.
     */
    @Override
    public String toString() {
        return "CompanyBaseInfoBean{"
            + "errorNumber=" + errorNumber
            + ", errors=" + Arrays.toString(errors)
            + ", logoUrl='" + logoUrl + '\''
            + ", enterpriseName='" + enterpriseName + '\''
            + ", expired=" + expired
            + ", email='" + email + '\''
            + ", expiredDate='" + expiredDate + '\''
            + ", showPKIMobile=" + showPKIMobile
            + ", pwdPolicyType='" + pwdPolicyType + '\''
            + ", passwordLength=" + passwordLength
            + ", usernamePolicy='" + usernamePolicy + '\''
            + ", enabledOtpConfig=" + enabledOtpConfig
            + ", algorithm='" + algorithm + '\''
            + ", period=" + period
            + ", status='" + status + '\''
            + '}';
    }
}
