package com.meltera.sp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.meltera.sp.TestCertificates;
import com.meltera.sp.holder.KeyStoreHolder;
import com.meltera.sp.holder.ProviderHolder;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStoreManagerTest {

    @BeforeClass
    public static void registerTopCA() {
        // as SVM does on loading: the key identities are SM3 digests
        if (Security.getProvider("TopCA") == null) {
            Security.addProvider(TestCertificates.PROVIDER);
        }
    }

    @Test
    public void findsThePrivateKeyOfAPublicKeyAndRefusesADuplicateName() throws Exception {
        KeyPair keys = TestCertificates.rsaKeys();
        KeyStore store = TestCertificates.pkcs12(keys, TestCertificates.selfSigned(keys, "SHA256withRSA"), "pass");
        ProviderHolder provider = new ProviderHolder(TestCertificates.PROVIDER);
        KeyStoreManager manager = new KeyStoreManager();
        manager.addKeyStore(new KeyStoreHolder("user", store, "pass", provider), false);
        manager.init();

        assertEquals(keys.getPrivate(), manager.getPrivateKey(keys.getPublic()));
        assertNull(manager.getPrivateKey(TestCertificates.rsaKeys().getPublic()));
        try {
            manager.addKeyStore(new KeyStoreHolder("user", store, "pass", provider), false);
            fail("a second key store named user was accepted");
        } catch (DuplicateNameException expected) {
            // the name is taken
        }
    }
}
