package com.meltera.enterprisetwo.domain;

import android.os.Handler;

/**
 * What the certificate file writer needs: the P12 password, and the handler told of the result.
 * Either may be null.
 */
public class ParamsBean {
    private final String pwd;
    private final Handler handler;

    public ParamsBean(String pwd, Handler handler) {
        this.pwd = pwd;
        this.handler = handler;
    }

    public String getPwd() {
        return pwd;
    }

    public Handler getHandler() {
        return handler;
    }
}
