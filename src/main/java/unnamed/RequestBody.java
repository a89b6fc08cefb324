/*
 * Holds a request body's fields, each set through its own setter and serialised as part of the
 * enclosing request.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class RequestBody {
    private String accountId;

    private String deviceId;

    /**
     * Gson writes this field under the key auth-type. As a boxed Integer, unlike a primitive, it
     * stays null until it is set.
     */
    @SerializedName("auth-type")
    private Integer authType;

    private String authDataHash;

    private String authorityCode;

    private String authDataBase64;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public void setAuthDataHash(String authDataHash) {
        this.authDataHash = authDataHash;
    }

    public void setAuthorityCode(String authorityCode) {
        this.authorityCode = authorityCode;
    }

    public void setAuthDataBase64(String authDataBase64) {
        this.authDataBase64 = authDataBase64;
    }
}
