package com.meltera.enterprisetwo.net.response;

/**
 * Account entry of an OIDC native application: adds the ID token handed to the app.
 */
public class NativeOIDCAccountBean extends BaseAccountBean {
    private String idToken;

    public String getIdToken() {
        return idToken;
    }
}
