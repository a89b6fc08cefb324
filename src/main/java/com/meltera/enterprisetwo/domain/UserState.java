package com.meltera.enterprisetwo.domain;

/**
 * One user's row of the lock database. loginType 1 means certificate login is on. lockType is the
 * screen lock: 0 none, 1 gesture, 2 fingerprint, 3 face, 4 voiceprint, 6 Wi-Fi. fiveGesture is 1
 * after too many wrong gestures, until a password login. p12Pwd is the stored certificate
 * password, read only from the database.
 */
public class UserState {
    private String userId;
    private int loginType;
    private int lockType;
    private String gesture;
    private int fiveGesture;
    private String p12Pwd;

    public UserState(String userId, int loginType, int lockType, String gesture) {
        this.userId = userId;
        this.loginType = loginType;
        this.lockType = lockType;
        this.gesture = gesture;
    }

    public UserState(String userId, int loginType, int lockType, String gesture, int fiveGesture,
                     String p12Pwd) {
        this(userId, loginType, lockType, gesture);
        this.fiveGesture = fiveGesture;
        this.p12Pwd = p12Pwd;
    }

    public String getUserId() {
        return userId;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getLockType() {
        return lockType;
    }

    public String getGesture() {
        return gesture;
    }

    public int getFiveGesture() {
        return fiveGesture;
    }

    public String getP12Pwd() {
        return p12Pwd;
    }
}
