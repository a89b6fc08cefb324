package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The certificate files: the imported PFX that {@link CertFileUtils2#saveCertificate} writes to
 * KOAL_CERT/jzyt.pfx on external storage, and clean-up of old files.
 */
public class CertFileUtils {

    public static boolean isCertReady(Context context) {
        return new File(Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx").isFile();
    }

    /** Deletes everything in the app's files directory. */
    public static void cleanAppFiles(Context context) {
        deleteFile(context.getFilesDir().getAbsolutePath(), false);
    }

    /**
     * Deletes path; a directory is emptied first, and is itself removed only when deleteSelf is
     * true.
     */
    public static void deleteFile(String path, boolean deleteSelf) {
        delete(new File(path), deleteSelf);
    }

    private static void delete(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
}
