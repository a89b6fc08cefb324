/*
 * Static helpers for signing, verifying, encrypting and decrypting with certificates or raw keys.
 * Signing produces either a raw signature through java.security.Signature or a CMS/PKCS#7
 * structure built with Bouncy Castle around that raw signature, and verification accepts either
 * form. When no algorithm is given, a signature algorithm or cipher transformation is derived from
 * the key's algorithm name. The static initializer installs two providers once per class load so
 * that lookups by algorithm name can succeed.
 */
package com.meltera.sp.svm;

import com.meltera.sp.crypto.CipherAgent;
import com.meltera.sp.jce.TopCAProvider;
import com.meltera.sp.security.pkcs.PKCS7SignedData;
import com.meltera.sp.security.pkcs.SignerInfoBuilder;
import com.meltera.sp.security.x509.AlgorithmId;
import com.meltera.sp.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.CollectionStore;

import unnamed.ErrorReporter;

public class SVM {



    static {

        // 自动加入TopCA Provider

        if (Security.getProvider("TopCA") == null){
            // Security.addProvider appends at the lowest priority, and an already-installed
            // provider of the same name is left in place.
            Security.addProvider(new TopCAProvider());
        }

        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null){
            Security.addProvider(new BouncyCastleProvider());
        }

    }

    /**
     * Returns the signer certificate re-parsed into the package's own X509Certificate type. verify
     * runs first, so its exceptions take precedence; for attached data with originData given, the
     * embedded content must then equal originData byte for byte, or an exception is thrown.
     */
    public static X509Certificate verifyPKCS7SignedData(byte[] signedData, byte[] originData) throws Exception {
        X509Certificate cert = null;
        PKCS7SignedData pkcs7SignedData = new PKCS7SignedData(signedData);
        java.security.cert.X509Certificate x509Cert = pkcs7SignedData.verify(originData);
        // For detached data, or with no origin supplied, there is no embedded content to compare.
        if (originData == null || pkcs7SignedData.isDetached()){
            cert = X509Certificate.getInstance(x509Cert.getEncoded());
        }else{

            if (!Arrays.equals(originData,pkcs7SignedData.getContent())){
                throw new Exception("传入的签名原文与签名数据中的原文不匹配，验签失败");
            }
            cert = X509Certificate.getInstance(x509Cert.getEncoded());
        }

        return cert;
    }

    public static boolean verifyRawSignedData(byte[] signedData, byte[] originData, X509Certificate cert){
        return verifyRawSignedData(signedData,originData,cert.getPublicKey(),null);
    }

    public static boolean verifyRawSignedData(byte[] signedData, byte[] originData, X509Certificate cert,String signAlgorithm) {
        return verifyRawSignedData(signedData,originData,cert.getPublicKey(),signAlgorithm);

    }

    public static boolean verifyRawSignedData(byte[] signedData, byte[] originData, PublicKey pubKey) {
        return verifyRawSignedData(signedData,originData,pubKey,null);
    }

    /**
     * Every failure is reported and turned into false, including an unknown key algorithm (the
     * default is null, so getInstance throws) and a malformed signature. A false result therefore
     * does not tell a bad signature apart from a setup error.
     */
    public static boolean verifyRawSignedData(byte[] signedData, byte[] originData, PublicKey pubKey,String signAlgorithm) {
        if (signAlgorithm == null){
            signAlgorithm = getDefaultSignAlgorithm(pubKey.getAlgorithm());
        }
        try {
            // No provider is named, so the first installed provider that supports the algorithm is
            // used.
            Signature signature = Signature.getInstance(signAlgorithm);
            signature.initVerify(pubKey);
            signature.update(originData);
            return signature.verify(signedData);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    /**
     * Signs first to get a raw signature, then wraps it together with the signing certificate
     * through SignerInfoBuilder. With detachedCMS true, originData is left out of the encapsulated
     * content.
     */
    public static byte[] signMessageToPKCS7(byte[] originData,PrivateKey privateKey,String signAlgorithm,X509Certificate signingCertificate,boolean detachedCMS) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateEncodingException, IOException, CMSException, OperatorCreationException {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        CollectionStore certs = new CollectionStore(
                Arrays.asList(
                        new X509CertificateHolder(
                                signingCertificate.getEncoded()
                        )
                )
        );
        generator.addCertificates(certs);
        if (signAlgorithm == null){
            signAlgorithm = getDefaultSignAlgorithm(privateKey.getAlgorithm());
        }
        // Example: "SM3withSM2" is upper-cased to "SM3WITHSM2" and split into ["SM3","SM2"];
        // "SHA256withRSA" gives ["SHA256","RSA"]. A name without WITH yields a single element, so
        // algProps[1] throws ArrayIndexOutOfBoundsException.
        String[] algProps =

                signAlgorithm.toUpperCase().split("WITH");

        // 算法名形如 SM3WITHSM2：前半部分为摘要算法，后半部分为签名算法
        AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(
                AlgorithmId.getAlgorithmId(algProps[0]).getOId()
        );
        AlgorithmIdentifier signatureAlg = new AlgorithmIdentifier(
                AlgorithmId.getAlgorithmId(algProps[1]).getOId()
        );

        byte[] rawSig = signMessageToRawData(originData,privateKey,signAlgorithm);

        SignerInfoGenerator sigInfoGen = new SignerInfoBuilder(signingCertificate,digestAlg,signatureAlg,rawSig);

        generator.addSignerInfoGenerator(sigInfoGen);

        // The second argument asks whether to encapsulate the content, hence the negation of
        // detachedCMS.
        byte[] cmsByteArray = generator.generate(
                new CMSProcessableByteArray(originData),!detachedCMS
        ).getEncoded();

        return cmsByteArray;
    }

    public static byte[] signMessageToRawData(byte[] originData,PrivateKey privateKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return signMessageToRawData(originData,privateKey,null);
    }

    public static byte[] signMessageToRawData(byte[] originData,PrivateKey privateKey,String signAlgorithm) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // A null algorithm is replaced by the default for the key's algorithm name.
        Signature signature = Signature.getInstance(signAlgorithm == null ? getDefaultSignAlgorithm(privateKey.getAlgorithm()):signAlgorithm);
        signature.initSign(privateKey);
        signature.update(originData);
        return signature.sign();
    }

    /**
     * Matching is case-insensitive, and EC keys are treated as SM2. Any other name returns null,
     * which makes the later Signature.getInstance call fail.
     */
    public static String getDefaultSignAlgorithm(String pubKeyAlgorithm){
        if ("RSA".equalsIgnoreCase(pubKeyAlgorithm)){
            return "SHA256withRSA";
        }else if ("SM2".equalsIgnoreCase(pubKeyAlgorithm)){
            return "SM3withSM2";
        }else if("EC".equalsIgnoreCase(pubKeyAlgorithm)){
            return "SM3WithSM2";
        } else{
            return null;
        }
    }


    public static byte[] encrypt(byte[] originData,X509Certificate certificate) throws InvalidKeyException {
        return encrypt(originData, certificate.getPublicKey(), null);
    }

    public static byte[] encrypt(byte[] originData,X509Certificate certificate,String transformation) throws InvalidKeyException {
        return encrypt(originData, certificate.getPublicKey(), transformation);
    }

    /**
     * With no transformation given, RSA keys use PKCS#1 v1.5 padding and every other key type is
     * assumed to be SM2.
     */
    public static byte[] encrypt(byte[] originData,PublicKey publicKey,String transformation) throws InvalidKeyException {
        if (transformation == null){
            if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())){
                transformation = "RSA/None/PKCS1Padding";
            }else{
                transformation = "SM2/None/NoPadding";
            }
        }
        CipherAgent cipherAgent = CipherAgent.getInstance(transformation);
        // 1：加密模式
        cipherAgent.init(1,publicKey);
        cipherAgent.update(originData);
        return cipherAgent.doFinal();
    }

    public static byte[] decrypt(byte[] encryptedData,PrivateKey privateKey) throws InvalidKeyException {
        return decrypt(encryptedData,privateKey,null);
    }

    /**
     * Uses the same default selection as encrypt, based on the private key's algorithm name, so
     * the two halves of a key pair get matching transformations.
     */
    public static byte[] decrypt(byte[] encryptedData,PrivateKey privateKey,String transformation) throws InvalidKeyException {
        if (transformation == null){
            if ("RSA".equalsIgnoreCase(privateKey.getAlgorithm())){
                transformation = "RSA/None/PKCS1Padding";
            }else{
                transformation = "SM2/None/NoPadding";
            }
        }
        CipherAgent cipherAgent = CipherAgent.getInstance(transformation);
        // 2：解密模式
        cipherAgent.init(2,privateKey);
        cipherAgent.update(encryptedData);
        return cipherAgent.doFinal();
    }


}
