package com.meltera.enterprisetwo.domain.push;

/**
 * Push asking the user to confirm a login elsewhere: the application, client and IP, and the code
 * the answer is sent with.
 */
public class Auth2FactorData extends PushBaseMessage {
    public String applicationName;
    public String client;
    public String ip;
    public String verifyCode;
}
