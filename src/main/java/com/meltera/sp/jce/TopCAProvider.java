package com.meltera.sp.jce;

import java.security.Provider;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The "TopCA" JCE provider: SM2/SM3/SM4, PKCS#12 and the other algorithms, all served by
 * BouncyCastle's implementations. It exists under its own name so that it works beside a
 * platform provider that is also called "BC" but lacks the SM algorithms.
 */
public class TopCAProvider extends Provider {

    public static final String PROVIDER_NAME = "TopCA";

    private static TopCAProvider shared;

    public TopCAProvider() {
        super(PROVIDER_NAME, 1.0, "TopCA provider (SM2, SM3, SM4, RSA, PKCS#12) over BouncyCastle");
        for (Map.Entry<Object, Object> entry : new BouncyCastleProvider().entrySet()) {
            if (!String.valueOf(entry.getKey()).startsWith("Provider.")) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** One instance for this toolkit's own use, registered or not. */
    public static synchronized TopCAProvider getInstance() {
        if (shared == null) {
            shared = new TopCAProvider();
        }
        return shared;
    }
}
