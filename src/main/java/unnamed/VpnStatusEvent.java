package unnamed;

/**
 * Bus event of the VPN certificate flow, read by the handlers of CertStatusEvent: 4 = an SPG
 * certificate has been installed.
 */
public class VpnStatusEvent extends CertStatusEvent {
    public VpnStatusEvent(int status) {
        super(status);
    }
}
