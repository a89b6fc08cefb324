/*
 * Parses a CMS SignedData blob once and checks its signers on demand. The raw bytes are kept so
 * that verify can parse a detached message again together with the caller's original data. Each
 * signer's certificate is looked up inside the message and read through the TopCA provider. A
 * signer with signed attributes is checked by BouncyCastle's verifier; any other signer is checked
 * by a plain Signature over the content, with the algorithm named through AlgorithmId.
 */
package com.meltera.sp.security.pkcs;

import com.meltera.sp.jce.TopCAProvider;
import com.meltera.sp.security.x509.AlgorithmId;

import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * A PKCS#7 (CMS) SignedData message: its content, whether the content is left out (detached),
 * and the check of every signature in it.
 */
public class PKCS7SignedData {

    /**
     * Kept because a detached message has to be parsed again with its content attached.
     */
    private final byte[] encoded;
    private final CMSSignedData signedData;

    public PKCS7SignedData(byte[] encoded) throws CMSException {
        this.encoded = encoded;
        this.signedData = new CMSSignedData(encoded);
    }

    public boolean isDetached() {
        return signedData.isDetachedSignature();
    }

    /** The content carried in the message; null when detached. */
    public byte[] getContent() {
        CMSTypedData content = signedData.getSignedContent();
        return content == null ? null : (byte[]) content.getContent();
    }

    /**
     * Checks every signer against its certificate in the message and the content (for a detached
     * message, originData). Returns the certificate of the last signer; a failed check throws.
     */
    public X509Certificate verify(byte[] originData) throws Exception {
        CMSSignedData data = signedData;
        if (isDetached()) {
            if (originData == null) {
                throw new SignatureException("分离式签名需要传入签名原文");
            }
            // Rebuilds the message around the supplied content so the signer checks below have
            // content to digest; the first parse has none to offer.
            data = new CMSSignedData(new CMSProcessableByteArray(originData), encoded);
        }
        byte[] content = (byte[]) data.getSignedContent().getContent();
        X509Certificate signer = null;
        for (SignerInformation info : data.getSignerInfos().getSigners()) {
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = data.getCertificates().getMatches(info.getSID());
            // Only certificates carried in the message are searched. A signer whose certificate is
            // absent fails the whole check, and when several certificates match, the first one is
            // used.
            if (matches.isEmpty()) {
                throw new SignatureException("签名数据中没有签名者证书");
            }
            // Converted through TopCA so that SM2 public keys can be read.
            X509Certificate cert = new JcaX509CertificateConverter().setProvider(TopCAProvider.getInstance())
                    .getCertificate(matches.iterator().next());
            boolean valid;
            // With signed attributes, BouncyCastle checks the signature over those attributes and
            // also checks that their message digest matches the content.
            if (info.getSignedAttributes() != null) {
                valid = info.verify(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(TopCAProvider.getInstance()).build(cert));
            } else {
                // the signature covers the content itself
                String algorithm = AlgorithmId.getAlgorithmId(info.getDigestAlgorithmID().getAlgorithm()).getName()
                        + "WITH" + AlgorithmId.getAlgorithmId(new ASN1ObjectIdentifier(info.getEncryptionAlgOID())).getName();
                // The name joins the digest and signature algorithm names: an SM3 digest with SM2
                // gives "SM3WITHSM2", and SHA256 with RSA gives "SHA256WITHRSA". An OID that
                // AlgorithmId does not hold throws NoSuchAlgorithmException.
                Signature signature = Signature.getInstance(algorithm, TopCAProvider.getInstance());
                signature.initVerify(cert.getPublicKey());
                signature.update(content);
                valid = signature.verify(info.getSignature());
            }
            if (!valid) {
                throw new SignatureException("签名验证失败");
            }
            // Overwritten for each signer; any failure has already thrown, so reaching this line
            // means every signer so far has passed.
            signer = cert;
        }
        // Without this check, a message with no signers would return null as though it had been
        // verified.
        if (signer == null) {
            throw new SignatureException("签名数据中没有签名者");
        }
        return signer;
    }
}
