/*
 * Tests that KeyStoreManager, given a PKCS12 store through KeyStoreHolder, maps a public key to
 * its private key and refuses a second store under a name already taken. The manager's key
 * identities must come from the toolkit's own SM3. So before the tests the class removes every
 * installed provider that offers SM3, and afterwards it puts each back at its old position.
 */
package com.meltera.sp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.meltera.sp.TestCertificates;
import com.meltera.sp.holder.KeyStoreHolder;
import com.meltera.sp.holder.ProviderHolder;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStoreManagerTest {

    /**
     * Maps each removed provider's 1-based position to that provider; the TreeMap keeps the
     * positions in ascending order for reinstalling.
     */
    private static final Map<Integer, Provider> SM3_PROVIDERS = new TreeMap<>();

    @BeforeClass
    public static void removeInstalledSm3Providers() {
        // the key identities are SM3 digests from the toolkit's own provider, not from an installed one
        Provider[] installed = Security.getProviders();
        for (int position = 1; position <= installed.length; position++) {
            // Positions are 1-based as Security.insertProviderAt expects, hence the index position
            // - 1.
            if (installed[position - 1].getService("MessageDigest", "SM3") != null) {
                SM3_PROVIDERS.put(position, installed[position - 1]);
            }
        }
        // Removal comes after the scan, so the recorded positions are those of the full list.
        for (Provider provider : SM3_PROVIDERS.values()) {
            Security.removeProvider(provider.getName());
        }
    }

    @AfterClass
    public static void reinstallSm3Providers() {
        for (Map.Entry<Integer, Provider> entry : SM3_PROVIDERS.entrySet()) {
            // Reinserting in ascending order restores each position. With providers removed from 2
            // and 5, the one from 2 goes back first, so positions below 5 are filled again when
            // the other returns to 5.
            Security.insertProviderAt(entry.getValue(), entry.getKey());
        }
    }

    @Test
    public void findsThePrivateKeyOfAPublicKeyAndRefusesADuplicateName() throws Exception {
        KeyPair keys = TestCertificates.rsaKeys();
        KeyStore store = TestCertificates.pkcs12(keys, TestCertificates.selfSigned(keys, "SHA256withRSA"), "pass");
        ProviderHolder provider = new ProviderHolder(TestCertificates.PROVIDER);
        KeyStoreManager manager = new KeyStoreManager();
        manager.addKeyStore(new KeyStoreHolder("user", store, "pass", provider), false);
        // init is called after the store is added and before any key is looked up.
        manager.init();

        assertEquals(keys.getPrivate(), manager.getPrivateKey(keys.getPublic()));
        // A fresh pair's public key has no entry, so null comes back rather than an exception.
        assertNull(manager.getPrivateKey(TestCertificates.rsaKeys().getPublic()));
        try {
            // The name "user" is already registered, so adding it again must throw
            // DuplicateNameException.
            manager.addKeyStore(new KeyStoreHolder("user", store, "pass", provider), false);
            fail("a second key store named user was accepted");
        } catch (DuplicateNameException expected) {
            // the name is taken
        }
    }
}
