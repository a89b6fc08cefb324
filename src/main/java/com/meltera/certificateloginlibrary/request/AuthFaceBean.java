package com.meltera.certificateloginlibrary.request;

/**
 * Request body of /api/enterprise/mobile/authFace: the ID number and real name read from the
 * identity card, the account, and the face photo (Base64). Built with the chained setters.
 */
public class AuthFaceBean {
    private String idNumber;
    private String realname;
    private String username;
    private String image;

    public AuthFaceBean idNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public AuthFaceBean realname(String realname) {
        this.realname = realname;
        return this;
    }

    public AuthFaceBean username(String username) {
        this.username = username;
        return this;
    }

    public AuthFaceBean image(String image) {
        this.image = image;
        return this;
    }

    /**
     * Gives the photo's length, not the photo.
     */
    @Override
    public String toString() {
        return "AuthFaceBean{"
            + "idNumber='" + idNumber + '\''
            + ", realname='" + realname + '\''
            + ", username='" + username + '\''
            + ", image=" + (image == null ? "null" : image.length() + " chars")
            + '}';
    }
}
