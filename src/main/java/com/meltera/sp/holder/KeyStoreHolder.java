/*
 * Bundles a loaded KeyStore with its registered name, its password and the ProviderHolder that
 * serves it, all fixed at construction. The getters return the stored references, so the KeyStore
 * and provider holder are shared with whoever created this object, not copied.
 */
package com.meltera.sp.holder;

import java.security.KeyStore;

/**
 * A loaded key store with the name it is registered under, its password and its provider.
 */
public class KeyStoreHolder {

    private final String keyStoreName;
    private final KeyStore keyStore;
    private final String keyStorePass;
    private final ProviderHolder providerHolder;

    public KeyStoreHolder(String keyStoreName, KeyStore keyStore, String keyStorePass, ProviderHolder providerHolder) {
        this.keyStoreName = keyStoreName;
        this.keyStore = keyStore;
        this.keyStorePass = keyStorePass;
        this.providerHolder = providerHolder;
    }

    public String getKeyStoreName() {
        return keyStoreName;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public String getKeyStorePass() {
        return keyStorePass;
    }

    public ProviderHolder getProviderHolder() {
        return providerHolder;
    }
}
