/*
 * Sets the new password at the end of the forgotten-password flow. username, enterpriseId and
 * appKey name the account and company, and deviceId, type and simId name the device. codeUuid is
 * the same value VerifyCodeBean sent when the code was checked. The constructor fixes every field.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body that sets a new password at the end of the forgotten-password flow.
 */
public class SubmitNewPswBean {
    private String username;
    private String enterpriseId;
    private String appKey;
    private String deviceId;
    private String type;
    private String simId;
    private String codeUuid;
    private String newPwd;
    private String reNewPwd;

    public SubmitNewPswBean(String username, String enterpriseId, String appKey, String deviceId,
                            String type, String simId, String codeUuid, String newPwd,
                            String reNewPwd) {
        this.username = username;
        this.enterpriseId = enterpriseId;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.type = type;
        this.simId = simId;
        this.codeUuid = codeUuid;
        this.newPwd = newPwd;
        this.reNewPwd = reNewPwd;
    }
}
