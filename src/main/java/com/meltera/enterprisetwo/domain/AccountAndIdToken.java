package com.meltera.enterprisetwo.domain;

/**
 * Sent (as Base64 of its JSON) as the hostId of a certificate login: the account and the signed
 * token that proves the device holds that account's P12.
 */
public class AccountAndIdToken {
    private String accountUuid;
    private String idToken;

    public AccountAndIdToken(String accountUuid, String idToken) {
        this.accountUuid = accountUuid;
        this.idToken = idToken;
    }
}
