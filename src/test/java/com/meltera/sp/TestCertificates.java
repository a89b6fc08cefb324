/*
 * Builds key material for the crypto tests, all through the one TopCAProvider instance: RSA or SM2
 * key pairs, a self-signed X.509 certificate over a pair, and an in-memory PKCS12 store that holds
 * the private key with that certificate. Tests chain them in that order: keys, then selfSigned on
 * those keys, then pkcs12 with both.
 */
package com.meltera.sp;

import com.meltera.sp.jce.TopCAProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Generated keys and self-signed certificates for the tests. */
public final class TestCertificates {

    public static final TopCAProvider PROVIDER = TopCAProvider.getInstance();

    private TestCertificates() {
    }

    public static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static KeyPair sm2Keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
        // SM2 keys are EC keys on the named curve sm2p256v1, which the provider must support.
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    public static X509Certificate selfSigned(KeyPair keys, String signatureAlgorithm) throws Exception {
        X500Name name = new X500Name("CN=test");
        Date now = new Date();
        // Issuer and subject are the same name, so the certificate is self-signed. The serial is
        // the current time in milliseconds. Validity starts 60000 ms (one minute) back, so the
        // certificate is already valid when checked at once, and ends 86400000 ms (one day) later.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
                new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L), name, keys.getPublic());
        // The signature algorithm name, such as SHA256withRSA or SM3withSM2, must fit the key
        // type. The converter turns the built certificate holder into a java.security certificate.
        return new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(
                builder.build(new JcaContentSignerBuilder(signatureAlgorithm).setProvider(PROVIDER).build(keys.getPrivate())));
    }

    public static KeyStore pkcs12(KeyPair keys, X509Certificate cert, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", PROVIDER);
        // load(null, null) creates an empty store; a KeyStore must be loaded before setKeyEntry
        // can be called.
        store.load(null, null);
        // The key is kept under the alias "key", protected by the store password, with a chain
        // made only of the self-signed certificate.
        store.setKeyEntry("key", keys.getPrivate(), password.toCharArray(), new Certificate[]{cert});
        return store;
    }
}
