package unnamed;

/**
 * Created by CertificateLogin.decryptQRCode, which takes its keys from ScanData.getMapInfo; it
 * has no state of its own.
 */
public class SecretKeyHolder {
}
