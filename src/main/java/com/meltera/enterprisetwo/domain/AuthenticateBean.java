package com.meltera.enterprisetwo.domain;

/**
 * Request body of the password check: the login password (or the code standing for it).
 */
public class AuthenticateBean {
    private String password;

    public AuthenticateBean(String password) {
        this.password = password;
    }

    /**
     * Does not print the password.
     */
    @Override
    public String toString() {
        return "AuthenticateBean{password=" + (password == null ? "null" : "***") + '}';
    }
}
