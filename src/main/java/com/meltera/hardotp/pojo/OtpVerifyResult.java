/*
 * Mutable holder for the outcome of an OTP check: a success flag, a drift, a success time and an
 * error message. Each constructor sets one subset of these and leaves the rest at Java defaults
 * (false, 0, 0, null), and the setters can fill or change any field afterwards.
 */
package com.meltera.hardotp.pojo;

public class OtpVerifyResult {

    private boolean success;

    private int drift;

    private long successTime;

    private String errorMessage;

    public OtpVerifyResult() {
    }

    public OtpVerifyResult(boolean success) {
        this.success = success;
    }

    /**
     * Success form: errorMessage stays null.
     */
    public OtpVerifyResult(boolean success, int drift, long successTime) {
        this.success = success;
        this.drift = drift;
        this.successTime = successTime;
    }

    /**
     * Failure form: drift and successTime stay 0, so errorMessage is the only detail.
     */
    public OtpVerifyResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getDrift() {
        return drift;
    }

    public void setDrift(int drift) {
        this.drift = drift;
    }

    public long getSuccessTime() {
        return successTime;
    }

    public void setSuccessTime(long successTime) {
        this.successTime = successTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
