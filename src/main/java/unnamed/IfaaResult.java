/*
 * Carries a server result's code, message, token and attestation; code and attestation have only
 * getters, while message and token can also be set.
 */
package unnamed;

public class IfaaResult {
    private int code;
    private String message;
    private String token;
    private Attestation attestation;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Attestation getAttestation() {
        return attestation;
    }
}
