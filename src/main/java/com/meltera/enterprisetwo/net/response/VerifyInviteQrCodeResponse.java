/*
 * Invite QR-code check reply that adds one string field to the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

public class VerifyInviteQrCodeResponse extends BaseResponse {
    public String enterpriseId;//企业 ID
}
