package unnamed;

import android.content.Context;

import com.brabevia.sdk.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files from the app's assets to "<data dir>/assets/", where the proxy SDK reads them
 * (see Settings.PATH.P_STUN_SDK_INI).
 */
public class AssetCopier {

    /**
     * An existing copy is kept unless overwrite is true, so values saved into it survive. A name
     * that fails is reported and the others are still copied.
     */
    public static void copyAssets(Context context, String[] names, boolean overwrite) {
        File dir = new File(context.getApplicationInfo().dataDir, "assets");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger3.error("cannot create " + dir);
            return;
        }
        for (String name : names) {
            File target = new File(dir, name);
            if (target.exists() && !overwrite) {
                continue;
            }
            try {
                InputStream in = context.getAssets().open(name);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                ErrorReporter.report(e);
                Logger3.error("copy asset " + name + " failed: " + e.getMessage());
            }
        }
    }
}
