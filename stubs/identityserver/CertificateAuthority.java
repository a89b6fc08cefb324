// Part of the stand-in for the company's identity server (see IdentityServer): the company's
// certificate authority, on BouncyCastle. It makes its own root key and certificate at start, issues
// each bound device a PKCS#12 (an RSA key and a certificate for the user, signed by the root),
// remembers what it issued under the account uuid it hands out, verifies the RS256 JWTs the app
// signs with such a key, and checks the TOTP codes of the VPN certificate QRs.
package identityserver;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CertificateAuthority {

    /** One issued PKCS#12: whose it is, for which device, and whether its binding still holds. */
    static final class Issued {
        final String accountUuid;
        final String username;
        final String deviceId;
        final X509Certificate certificate;
        final byte[] p12;
        final String password;
        boolean removed;

        Issued(String accountUuid, String username, String deviceId, X509Certificate certificate, byte[] p12,
               String password) {
            this.accountUuid = accountUuid;
            this.username = username;
            this.deviceId = deviceId;
            this.certificate = certificate;
            this.p12 = p12;
            this.password = password;
        }
    }

    private static final long DAY = 24L * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair rootKeys;
    private final X500Name rootName;
    private final X509Certificate root;
    private final Map<String, Issued> issued = new HashMap<>();

    CertificateAuthority(String companyName) {
        rootKeys = newKeys();
        rootName = new X500Name("CN=" + companyName + " CA");
        root = certificate(rootName, rootKeys, BigInteger.ONE);
    }

    /** A new key and certificate for the user, as a PKCS#12 under a new random password. */
    synchronized Issued issue(String username, String deviceId) {
        KeyPair keys = newKeys();
        X509Certificate certificate = certificate(new X500Name("CN=" + username), keys,
                new BigInteger(64, random).add(BigInteger.valueOf(2)));
        String password = token(16);
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry(username, keys.getPrivate(), password.toCharArray(), new Certificate[]{certificate, root});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, password.toCharArray());
            Issued item = new Issued(token(24), username, deviceId, certificate, out.toByteArray(), password);
            issued.put(item.accountUuid, item);
            return item;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The record, as the app keeps it: {accountUuid, p12Data, p12Pwd}, both Base64. */
    static Map<String, Object> record(Issued item) {
        Map<String, Object> record = new HashMap<>();
        record.put("accountUuid", item.accountUuid);
        record.put("p12Data", Base64.getEncoder().encodeToString(item.p12));
        record.put("p12Pwd", Base64.getEncoder().encodeToString(item.password.getBytes(StandardCharsets.UTF_8)));
        return record;
    }

    /**
     * The user whose bound certificate (accountUuid) signed the JWT; null when the binding is
     * unknown or removed. Throws SecurityException when the signature is not that certificate's.
     */
    synchronized String verify(String accountUuid, String jwt) {
        Issued item = issued.get(accountUuid);
        if (item == null || item.removed) {
            return null;
        }
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        try {
            item.certificate.verify(rootKeys.getPublic());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(item.certificate.getPublicKey());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (parts.length == 3 && signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return item.username;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // falls through to the refusal
        }
        throw new SecurityException("Verify Signature failed");
    }

    /** Ends the bindings of the user's certificates on that device; tells how many there were. */
    synchronized int remove(String username, String deviceId) {
        int count = 0;
        for (Issued item : issued.values()) {
            if (item.username.equals(username) && item.deviceId.equals(deviceId) && !item.removed) {
                item.removed = true;
                count++;
            }
        }
        return count;
    }

    /** A new Base32 TOTP seed, as a VPN certificate QR and an IdP application's add-app QR carry it. */
    static String newTotpSecret() {
        SecureRandom random = new SecureRandom();
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            secret.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
        }
        return secret.toString();
    }

    /** The 6-digit TOTP (HmacSHA1, 30 s) of the seed; one step either side is accepted. */
    static boolean totpMatches(String base32Secret, String code) {
        long step = System.currentTimeMillis() / 30000;
        for (long counter = step - 1; counter <= step + 1; counter++) {
            if (totp(base32Secret, counter).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String totp(String base32Secret, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32Secret), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            int value = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if (value < 0) {
                continue;
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }

    private KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate for the subject's public key, signed by the root. */
    private X509Certificate certificate(X500Name subject, KeyPair keys, BigInteger serial) {
        long now = System.currentTimeMillis();
        try {
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(rootName, serial,
                    new Date(now - DAY), new Date(now + 365 * DAY), subject, keys.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKeys.getPrivate())));
        } catch (OperatorCreationException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }
}
