package com.meltera.enterprisetwo.net.response;

/**
 * A bookmark's decrypted account name and password.
 */
public class NameAndPsw {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
