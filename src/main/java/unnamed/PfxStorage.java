package unnamed;

import android.content.Context;

/**
 * The certificate login library's view of the imported PFX file.
 */
public class PfxStorage {

    public boolean certificateExists(Context context) {
        return CertFileUtils.isCertReady(context);
    }
}
