/*
 * Round-trips SVM's PKCS#7 signing and its encryption for both an RSA and an SM2 key pair from
 * TestCertificates. Signing is checked in attached and detached form: verification must return the
 * signer's certificate, and a different text must be refused.
 */
package com.meltera.sp.svm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltera.sp.TestCertificates;
import com.meltera.sp.security.pkcs.PKCS7SignedData;
import com.meltera.sp.x509.X509Certificate;

import java.security.KeyPair;

import org.junit.Test;

public class SVMTest {

    /**
     * getBytes uses the platform's default charset. Signing and verifying use this same array, so
     * the charset does not change the outcome.
     */
    private static final byte[] MESSAGE = "登录确认".getBytes();

    private static void signsAndVerifiesPkcs7(KeyPair keys, String certAlgorithm) throws Exception {
        // SVM works with the toolkit's own X509Certificate, so the JCA certificate is converted
        // through its DER encoding.
        X509Certificate cert = X509Certificate.getInstance(
                TestCertificates.selfSigned(keys, certAlgorithm).getEncoded());
        for (boolean detached : new boolean[]{false, true}) {
            byte[] signed = SVM.signMessageToPKCS7(MESSAGE, keys.getPrivate(), null, cert, detached);
            // Verification returns the signer certificate, compared by encoding with the one used
            // to sign.
            assertArrayEquals(cert.getEncoded(), SVM.verifyPKCS7SignedData(signed, MESSAGE).getEncoded());
            // a detached message leaves the text out; an attached one carries it and verifies without it
            assertEquals(detached, new PKCS7SignedData(signed).isDetached());
            if (!detached) {
                assertArrayEquals(cert.getEncoded(), SVM.verifyPKCS7SignedData(signed, null).getEncoded());
            }
            try {
                // Any exception counts as a refusal; if verification returns normally, fail is
                // reached.
                SVM.verifyPKCS7SignedData(signed, "篡改的原文".getBytes());
                fail("a tampered message verified");
            } catch (Exception expected) {
                // tampered text is refused
            }
        }
    }

    @Test
    public void pkcs7SignatureVerifiesAndATamperedMessageFails() throws Exception {
        signsAndVerifiesPkcs7(TestCertificates.rsaKeys(), "SHA256withRSA");
        signsAndVerifiesPkcs7(TestCertificates.sm2Keys(), "SM3withSM2");
    }

    @Test
    public void rsaAndSm2EncryptionRoundTrip() throws Exception {
        // Each pair encrypts with its public key and decrypts with its private key, and the text
        // is compared as strings in the default charset.
        for (KeyPair keys : new KeyPair[]{TestCertificates.rsaKeys(), TestCertificates.sm2Keys()}) {
            byte[] encrypted = SVM.encrypt(MESSAGE, keys.getPublic(), null);
            assertEquals(new String(MESSAGE), new String(SVM.decrypt(encrypted, keys.getPrivate())));
        }
    }
}
