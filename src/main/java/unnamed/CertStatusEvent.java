package unnamed;

/**
 * Bus event with the outcome of a certificate download: 0 downloaded, 1 failed.
 */
public class CertStatusEvent {
    private final int status;

    public CertStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
