package com.meltera.enterprisetwo.domain.push;

/**
 * Push asking the user to trust a new device: the device authorisation's id and name.
 */
public class RequestTrustConfirmData extends PushBaseMessage {
    public String deviceAuthorizationUuid;
    public String deviceAuthorizationName;
}
