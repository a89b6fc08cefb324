package com.meltera.enterprisetwo.domain;

/**
 * Request body of the version check.
 */
public class CheckVersion {
    private String deviceId;
    private String versionName;

    public CheckVersion(String deviceId, String versionName) {
        this.deviceId = deviceId;
        this.versionName = versionName;
    }
}
