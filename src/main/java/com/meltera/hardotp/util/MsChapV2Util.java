/*
 * Computes MS-CHAPv2 values from a password. For the NT-Response, challengeHash cuts a SHA-1 of
 * both challenges and the username to 8 bytes, ntPasswordHash takes the MD4 of the UTF-16LE
 * password, and encryptWithDes encrypts the challenge under keys cut from that hash. The
 * authenticator response hashes the MD4 hash again and runs two SHA-1 passes over it together with
 * the NT-Response, the challenge hash and two constants. Digest failures come back as
 * RuntimeException, and the remaining helpers convert text encodings and produce hex output.
 */
package com.meltera.hardotp.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MsChapV2Util {
    // MD4 is not among the platform digests, so it comes from BouncyCastle
    private static final Provider MD4_PROVIDER = new BouncyCastleProvider();
    /**
     * Constant appended after the NT-Response in the first SHA-1 pass; it is held as raw bytes, so
     * no charset affects it.
     */
    private static byte[] Magic1 = new byte[]{0x4D, 0x61, 0x67, 0x69, 0x63, 0x20, 0x73, 0x65, 0x72, 0x76, 0x65, 0x72, 0x20, 0x74, 0x6F, 0x20, 0x63, 0x6C, 0x69, 0x65, 0x6E, 0x74, 0x20, 0x73,
            0x69, 0x67, 0x6E, 0x69, 0x6E, 0x67, 0x20, 0x63, 0x6F, 0x6E, 0x73, 0x74, 0x61, 0x6E, 0x74};
    /**
     * Constant appended after the 8-byte challenge hash in the second SHA-1 pass.
     */
    private static byte[] Magic2 = new byte[]{0x50, 0x61, 0x64, 0x20, 0x74, 0x6F, 0x20, 0x6D, 0x61, 0x6B, 0x65, 0x20, 0x69, 0x74, 0x20, 0x64, 0x6F, 0x20, 0x6D, 0x6F, 0x72, 0x65, 0x20,
            0x74, 0x68, 0x61, 0x6E, 0x20, 0x6F, 0x6E, 0x65, 0x20, 0x69, 0x74, 0x65, 0x72, 0x61, 0x74, 0x69, 0x6F, 0x6E};

    /**
     * Returns 24 bytes: the 8-byte challenge hash encrypted with DES under three keys cut from the
     * 16-byte MD4 password hash.
     */
    public static byte[] generateNTResponse(byte[] authenticatorChallenge, byte[] peerChallenge, String username, String password) {
        byte[] challenge = challengeHash(authenticatorChallenge, peerChallenge, username);
        byte[] passwordHash = ntPasswordHash(password);
        // New arrays are zero-filled, so bytes 16 to 20 stay zero after the copy; 21 bytes make
        // three 7-byte keys.
        byte[] passwordHashZque = new byte[21];
        byte[] response = new byte[24];
        System.arraycopy(passwordHash, 0, passwordHashZque, 0, passwordHash.length);
        encryptWithDes(passwordHashZque, challenge, response);

        return response;

    }

    public static byte[] challengeHash(byte[] authenticatorChallenge, byte[] peerChallenge, String username) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // The order is peer, then authenticator, then username. Swapping any of them changes
            // the hash. The username goes in as its 8-bit text (RFC 2759 ChallengeHash), unlike
            // the password, which is hashed as UTF-16LE.
            digest.update(peerChallenge);
            digest.update(authenticatorChallenge);
            digest.update(getUtf8Bytes(username));
            byte[] hashBytes = digest.digest();
            // SHA-1 yields 20 bytes, and only the first 8 are kept, which is the size of one DES
            // block.
            byte[] challenge = new byte[8];
            System.arraycopy(hashBytes, 0, challenge, 0, challenge.length);
            return challenge;
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage(), t);
        }
    }

    public static byte[] ntPasswordHash(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD4", MD4_PROVIDER);
            // Each character becomes two bytes, so "ab" is hashed as 61 00 62 00.
            digest.update(getUtf16LEBytes(password));
            return digest.digest();
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage(), t);
        }
    }

    /**
     * Hashes the 16-byte MD4 hash a second time; within this class only the authenticator response
     * uses it.
     */
    public static byte[] hashNtPasswordHash(byte[] passwordHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD4", MD4_PROVIDER);
            digest.update(passwordHash);
            return digest.digest();
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage(), t);
        }
    }

    public static byte[] generateAuthenticatorResponse(byte[] authenticatorChallenge, byte[] peerChallenge, String username, String password, byte[] ntResponse) {
        // Gives the same result as passing ntPasswordHash(password) to the WithMd4Pwd variant.
        return generateAuthenticatorResponseWithMd4Pwd(authenticatorChallenge, peerChallenge, username, ntPasswordHash(password), ntResponse);
    }

    /**
     * Returns the raw 20-byte SHA-1 result, not text. ntResponse is hashed exactly as given, so it
     * must match byte for byte what generateNTResponse produced.
     */
    public static byte[] generateAuthenticatorResponseWithMd4Pwd(byte[] authenticatorChallenge, byte[] peerChallenge,
                                                                 String username, byte[] md4Pwd, byte[] ntResponse) {
        byte[] passwordHashHash = hashNtPasswordHash(md4Pwd);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage(), t);
        }
        digest.update(passwordHashHash);
        digest.update(ntResponse);
        digest.update(Magic1);
        byte[] digestedHashBytes = digest.digest();
        // The challenge hash is recomputed from the same three inputs that generateNTResponse
        // uses.
        byte[] challenge = challengeHash(authenticatorChallenge, peerChallenge, username);
        digest.reset();
        digest.update(digestedHashBytes);
        digest.update(challenge);
        digest.update(Magic2);
        byte[] authenticatorResponseBytes = digest.digest();
        return authenticatorResponseBytes;
    }

    // Encrypts the challenge with DES once per 7-byte slice of the key material
    private static void encryptWithDes(byte[] zPasswordHash, byte[] challenge, byte[] response) {
        byte[] key = new byte[7];
        byte[] block = new byte[8];
        // Runs 21 / 7 = 3 rounds: key bytes 0–6, 7–13 and 14–20 each write an 8-byte block at
        // offset 0, 8 and 16 of the 24-byte response.
        for (int i = 0; i < zPasswordHash.length / 7; i++) {
            System.arraycopy(zPasswordHash, i * 7, key, 0, key.length);
            DES des = new DES(key);
            des.encrypt(challenge, block);
            System.arraycopy(block, 0, response, i * 8, block.length);
        }
    }

    public static byte[] getUtf8Bytes(String string) {
        byte[] bytes;
        try {
            bytes = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, which can differ from UTF-8 and so
            // change the challenge hash.
            bytes = string.getBytes();
        }
        return bytes;
    }

    /**
     * Returns the UTF-16 Little Endian encoding bytes for the specified string.
     */
    public static byte[] getUtf16LEBytes(String string) {
        byte[] bytes;
        try {
            bytes = string.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, which would change the MD4 input and
            // every value derived from it.
            bytes = string.getBytes();
        }
        return bytes;
    }

    public static String getStringFromUtf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * Returns "0x" followed by two lowercase hex digits per byte, or just "0x" for null. The byte
     * -1 masks to 255 and gives "ff", and the byte 5 gives "5", which is padded to "05".
     */
    public static String getHexString(byte[] responseArray) {
        String hexString = "0x";
        if (responseArray != null) {
            for (byte b : responseArray) {
                String hexText = Integer.toString(b & 0xff, 16);
                if (hexText.length() < 2) {
                    hexString += '0';
                }
                hexString += hexText;
            }
        }
        return hexString;
    }
}
