/*
 * Carries an attestation's tbs string, which the class only exposes through a getter.
 */
package unnamed;

public class Attestation {
    private String tbs;

    public String getTbs() {
        return tbs;
    }
}
