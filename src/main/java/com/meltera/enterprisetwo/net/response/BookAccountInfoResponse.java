package com.meltera.enterprisetwo.net.response;

/**
 * A bookmark's account, encrypted (info); it decrypts to a NameAndPsw.
 */
public class BookAccountInfoResponse extends BaseResponse {
    private String info;

    public String getInfo() {
        return info;
    }
}
