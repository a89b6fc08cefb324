/*
 * Version-check reply holding an update type, a description, a download address and a new version
 * string, each behind a getter and setter.
 */
package com.meltera.enterprisetwo.net.response;

public class CheckVersionResponse extends BaseResponse {

    /**
     * An integer code for the kind of update; this class does not define what its values mean.
     */
    private int type;
    private String versionInfo;
    private String downloadURL;
    private String newVersion;

    /**
     * The only constructor, so building one in code needs all four values.
     */
    public CheckVersionResponse(int type, String versionInfo, String downloadURL, String newVersion) {
        this.type = type;
        this.versionInfo = versionInfo;
        this.downloadURL = downloadURL;
        this.newVersion = newVersion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }
}
