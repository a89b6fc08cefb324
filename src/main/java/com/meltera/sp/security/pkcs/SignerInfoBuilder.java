/*
 * Wraps a signature computed elsewhere into a SignerInfoGenerator, so that a CMS SignedData
 * generator can emit that signature unchanged. directGenerator builds a generator around a
 * ContentSigner that ignores the content stream and hands back the stored signature bytes. The
 * constructor then copies that generator without any attribute generators.
 */
package com.meltera.sp.security.pkcs;

import com.meltera.sp.jce.TopCAProvider;
import com.meltera.sp.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * A SignerInfo for a signature made beforehand over the content itself: no signed attributes,
 * the given digest and signature algorithms, and the signer named by issuer and serial number.
 */
public class SignerInfoBuilder extends SignerInfoGenerator {

    public SignerInfoBuilder(X509Certificate signingCertificate, AlgorithmIdentifier digestAlgorithm,
                             AlgorithmIdentifier signatureAlgorithm, byte[] rawSignature)
            throws OperatorCreationException, CertificateEncodingException, IOException {
        // Passing null for both attribute table generators leaves the SignerInfo with neither
        // signed nor unsigned attributes.
        super(directGenerator(signingCertificate, digestAlgorithm, signatureAlgorithm, rawSignature), null, null);
    }

    private static SignerInfoGenerator directGenerator(X509Certificate certificate, AlgorithmIdentifier digestAlgorithm,
                                                       final AlgorithmIdentifier signatureAlgorithm, final byte[] rawSignature)
            throws OperatorCreationException, CertificateEncodingException, IOException {
        // Data the CMS generator streams into this signer is discarded and getSignature returns
        // the precomputed bytes, so those bytes must already cover exactly the content being
        // wrapped.
        ContentSigner presigned = new ContentSigner() {
            // the content was signed already: what is written here is dropped
            private final OutputStream ignored = new OutputStream() {
                @Override
                public void write(int b) {
                }

                @Override
                public void write(byte[] b, int off, int len) {
                }
            };

            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return signatureAlgorithm;
            }

            @Override
            public OutputStream getOutputStream() {
                return ignored;
            }

            @Override
            public byte[] getSignature() {
                // Returns a copy on each call, so changes to the returned array do not reach
                // rawSignature.
                return rawSignature.clone();
            }
        };
        // A direct signature carries no signed attributes, so the SignerInfo's signature is the
        // raw bytes. setContentDigest names the digest algorithm recorded in it, and the digest
        // calculators come from TopCA so that SM3 resolves.
        return new SignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(TopCAProvider.getInstance()).build())
                .setDirectSignature(true)
                .setContentDigest(digestAlgorithm)
                .build(presigned, new X509CertificateHolder(certificate.getEncoded()));
    }
}
