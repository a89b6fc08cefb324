/*
 * Wraps a JDK X509Certificate parsed from encoded bytes and exposes only its public key and its
 * DER encoding. SignerInfoBuilder reads that encoding to build BouncyCastle's certificate holder.
 */
package com.meltera.sp.x509;

import com.meltera.sp.jce.TopCAProvider;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * An X.509 certificate, RSA or SM2, parsed by the TopCA provider.
 */
public class X509Certificate {

    private final java.security.cert.X509Certificate certificate;

    private X509Certificate(java.security.cert.X509Certificate certificate) {
        this.certificate = certificate;
    }

    public static X509Certificate getInstance(byte[] encoded) throws CertificateException {
        // The factory comes from TopCA, whose BouncyCastle entries can read SM2 keys; bytes that
        // cannot be parsed throw CertificateException.
        CertificateFactory factory = CertificateFactory.getInstance("X.509", TopCAProvider.getInstance());
        return new X509Certificate((java.security.cert.X509Certificate)
                factory.generateCertificate(new ByteArrayInputStream(encoded)));
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return certificate.getEncoded();
    }
}
