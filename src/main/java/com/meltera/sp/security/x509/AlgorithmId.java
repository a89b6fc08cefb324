/*
 * Keeps a fixed two-way table between short algorithm names and their object identifiers, filled
 * once in the static block. PKCS7SignedData turns a SignerInfo's digest and signature OIDs into
 * names here, then joins them into a Signature algorithm name such as SM3WITHSM2.
 */
package com.meltera.sp.security.x509;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Object identifiers of the digest and signature algorithm names that make up names such as
 * SM3WITHSM2 or SHA1WITHRSA, as they are written into a PKCS#7 SignerInfo.
 */
public class AlgorithmId {

    /**
     * Both maps hold the same instances and are written only during class initialisation.
     */
    private static final Map<String, AlgorithmId> BY_NAME = new HashMap<String, AlgorithmId>();
    private static final Map<ASN1ObjectIdentifier, AlgorithmId> BY_OID = new HashMap<ASN1ObjectIdentifier, AlgorithmId>();

    static {
        add("SM3", GMObjectIdentifiers.sm3);
        add("SM2", GMObjectIdentifiers.sm2sign);
        add("SHA1", OIWObjectIdentifiers.idSHA1);
        add("SHA224", NISTObjectIdentifiers.id_sha224);
        add("SHA256", NISTObjectIdentifiers.id_sha256);
        add("SHA384", NISTObjectIdentifiers.id_sha384);
        add("SHA512", NISTObjectIdentifiers.id_sha512);
        add("MD5", PKCSObjectIdentifiers.md5);
        add("RSA", PKCSObjectIdentifiers.rsaEncryption);
    }

    private final String name;
    private final ASN1ObjectIdentifier oid;

    private AlgorithmId(String name, ASN1ObjectIdentifier oid) {
        this.name = name;
        this.oid = oid;
    }

    /**
     * Registers one entry under both keys; a repeated name or OID would replace the earlier entry
     * in that map.
     */
    private static void add(String name, ASN1ObjectIdentifier oid) {
        AlgorithmId id = new AlgorithmId(name, oid);
        BY_NAME.put(name, id);
        BY_OID.put(oid, id);
    }

    /** Case and a "-" are ignored: "sha-1" and "SHA1" are the same. */
    public static AlgorithmId getAlgorithmId(String name) throws NoSuchAlgorithmException {
        // Names are stored in upper case without hyphens, and the query is normalised the same
        // way, so "sha-256" finds SHA256. A null or unknown name throws NoSuchAlgorithmException.
        AlgorithmId id = name == null ? null : BY_NAME.get(name.toUpperCase().replace("-", ""));
        if (id == null) {
            throw new NoSuchAlgorithmException("不支持的算法: " + name);
        }
        return id;
    }

    public static AlgorithmId getAlgorithmId(ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        // Matches the exact OID only; a null oid misses and throws.
        AlgorithmId id = BY_OID.get(oid);
        if (id == null) {
            throw new NoSuchAlgorithmException("不支持的算法: " + oid);
        }
        return id;
    }

    public ASN1ObjectIdentifier getOId() {
        return oid;
    }

    public String getName() {
        return name;
    }
}
