/*
 * Serializable pair of an auth key and an info string, set through the constructor or the setters.
 */
package com.meltera.enterprisetwo.net.response;

import java.io.Serializable;

public class PResponse implements Serializable {

    private String authKey;
    private String info;

    public PResponse(String authKey, String info) {
        this.authKey = authKey;
        this.info = info;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Quotes both values so that empty and null can be told apart, for example authKey='' versus
     * authKey='null'.
     */
    @Override
    public String toString() {
        return "PResponse{"
            + "authKey='" + authKey + '\''
            + ", info='" + info + '\''
            + '}';
    }
}
