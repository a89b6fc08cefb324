/*
 * Holds one network OTP account. The server list or database supplies uuid, name, username,
 * secret, QR string and creation time, and the device fills the transient rest. A caller sets the
 * algorithm and period, attaches an OtpProvider, then keeps sixNumber and progress updated as
 * codes roll over. createTime has no setter, and period has no getter, so period is seen only in
 * toString.
 */
package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.otputils.OtpProvider;

/**
 * A network (COTP) account: from the server list (NetwordOtpBean) or otp_table (type '1'). The
 * algorithm, period, code generator, current code and countdown are filled in on the device and
 * never sent.
 */
public class NetworkAppBean {
    private String uuid;
    private String networkName;
    private String networkOtpUsername;
    private String networkSecret;
    private String qrCodeStr;
    private String createTime;
    /**
     * transient, so Java serialization, and any serializer that honours the modifier, skips these
     * five device-side fields.
     */
    private transient String algorithm;
    private transient String period;
    private transient OtpProvider otpProvider;
    private transient String sixNumber;
    private transient int progress;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkOtpUsername() {
        return networkOtpUsername;
    }

    public void setNetworkOtpUsername(String networkOtpUsername) {
        this.networkOtpUsername = networkOtpUsername;
    }

    public String getNetworkSecret() {
        return networkSecret;
    }

    public void setNetworkSecret(String networkSecret) {
        this.networkSecret = networkSecret;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public OtpProvider getOtpProvider() {
        return otpProvider;
    }

    public void setOtpProvider(OtpProvider otpProvider) {
        this.otpProvider = otpProvider;
    }

    public String getSixNumber() {
        return sixNumber;
    }

    public void setSixNumber(String sixNumber) {
        this.sixNumber = sixNumber;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Leaves out the secret.
     */
    @Override
    public String toString() {
        // Also leaves out qrCodeStr, the generator, the current code and the progress.
        return "NetworkAppBean{"
            + "uuid='" + uuid + '\''
            + ", networkName='" + networkName + '\''
            + ", networkOtpUsername='" + networkOtpUsername + '\''
            + ", createTime='" + createTime + '\''
            + ", algorithm='" + algorithm + '\''
            + ", period='" + period + '\''
            + '}';
    }
}
