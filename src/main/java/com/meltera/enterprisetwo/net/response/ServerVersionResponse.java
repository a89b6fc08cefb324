/*
 * Holds a server version string. It does not extend BaseResponse, so it has no error fields.
 */
package com.meltera.enterprisetwo.net.response;

public class ServerVersionResponse {
    private String idpVersion;

    public ServerVersionResponse(String idpVersion) {
        this.idpVersion = idpVersion;
    }

    public String getIdpVersion() {
        return idpVersion;
    }

    public void setIdpVersion(String idpVersion) {
        this.idpVersion = idpVersion;
    }
}
