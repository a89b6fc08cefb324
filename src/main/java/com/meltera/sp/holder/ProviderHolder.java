package com.meltera.sp.holder;

import java.security.Provider;

/**
 * The JCE provider that serves a key store.
 */
public class ProviderHolder {

    private final Provider provider;

    public ProviderHolder(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }
}
