/*
 * Request holder with no getters or setters. The constructor fills all six String fields in a
 * fixed order, so swapped arguments still compile and go out under the wrong names.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body that asks for the code of the forgotten-password flow.
 */
public class GetForgetPswCode {
    private String username;
    private String enterpriseId;
    private String appKey;
    private String deviceId;
    private String type;
    private String simId;

    public GetForgetPswCode(String username, String enterpriseId, String appKey, String deviceId,
                            String type, String simId) {
        this.username = username;
        this.enterpriseId = enterpriseId;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.type = type;
        this.simId = simId;
    }
}
