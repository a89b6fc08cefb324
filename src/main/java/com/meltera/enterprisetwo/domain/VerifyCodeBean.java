/*
 * Sends the code the user typed together with codeUuid, the account and company (username,
 * enterpriseId, appKey) and the device (deviceId, type, simId). SubmitNewPswBean later carries the
 * same codeUuid.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body that checks the code of the forgotten-password flow.
 */
public class VerifyCodeBean {
    private String username;
    private String enterpriseId;
    private String appKey;
    private String deviceId;
    private String type;
    private String simId;
    private String code;
    private String codeUuid;

    public VerifyCodeBean(String username, String enterpriseId, String appKey, String deviceId,
                          String type, String simId, String code, String codeUuid) {
        this.username = username;
        this.enterpriseId = enterpriseId;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.type = type;
        this.simId = simId;
        this.code = code;
        this.codeUuid = codeUuid;
    }
}
