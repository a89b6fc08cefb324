package com.meltera.enterprisetwo.domain;

/**
 * A push kept while the app is locked, to be handled after unlocking. datetime is epoch
 * milliseconds as text; it is null when nothing is kept.
 */
public class PushInfo {
    private int type;
    private String message;
    private int state;
    private String datetime;

    public PushInfo(int type, String message, int state, String datetime) {
        this.type = type;
        this.message = message;
        this.state = state;
        this.datetime = datetime;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public String getDatetime() {
        return datetime;
    }
}
