// Stand-in for the certificate-device part of the SSL proxy SDK (hardware TF-card crypto devices and
// file certificates), which cannot be had. No TF-card driver exists here, so the one device model
// is "F-model": PKCS#12 files (.pfx/.p12) in "<external storage>/KOAL_CERT", where the app saves
// downloaded certificates (CertFileUtils2). A certificate is "detected" when its file opens with
// the PIN.
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;

public class CertManager {
    public static final String FILE_MODEL = "F-model";

    private static File certDir() {
        return new File(Environment.getExternalStorageDirectory(), "KOAL_CERT");
    }

    public static void initialize(Context context) {
        Logger3.verbose("certificate folder: " + certDir());
    }

    public static String[] listModels(Context context) {
        return new String[]{FILE_MODEL};
    }

    /** The certificate file names of the model, sorted; null for another model or no folder. */
    public static String[] listCertNames(Context context, String model) {
        if (!FILE_MODEL.equals(model)) {
            return null;
        }
        String[] names = certDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lower = name.toLowerCase();
                return lower.endsWith(".pfx") || lower.endsWith(".p12");
            }
        });
        if (names != null) {
            Arrays.sort(names);
        }
        return names;
    }

    /**
     * The model when its certificate opens with the PIN, "" for an unknown model or a missing
     * certificate; a wrong PIN or a damaged file throws.
     */
    public static String detect(Context context, String model, String certName, String pin) throws Exception {
        if (!FILE_MODEL.equals(model) || certName == null || certName.isEmpty()) {
            return "";
        }
        File file = new File(certDir(), certName);
        if (!file.isFile()) {
            return "";
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            store.load(in, pin == null ? new char[0] : pin.toCharArray());
        } finally {
            in.close();
        }
        return model;
    }
}
