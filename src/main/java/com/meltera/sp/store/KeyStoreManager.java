/*
 * Registers named key-store holders and, after init, caches the private keys they hold, keyed by
 * an SM3 digest of the matching public key. Callers add holders with addKeyStore and then call
 * init, which walks each store's key entries and fills keyCache. The lookup methods only read
 * keyCache, so they find nothing until init has run. Lookups work from a PublicKey, a certificate,
 * encoded key bytes or a hex digest string. getDefaultProvider picks a JCA provider from an
 * explicit name, a registered holder or a fixed fallback.
 */
package com.meltera.sp.store;

import com.meltera.sp.holder.KeyStoreHolder;
import com.meltera.sp.jce.TopCAProvider;
import com.meltera.sp.util.DataUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KeyStoreManager {

    private static Logger log = LoggerFactory.getLogger(KeyStoreManager.class);


    /**
     * Holders are keyed by their own key-store name, so a later holder with the same name replaces
     * the earlier one unless addKeyStore is told not to override.
     */
    private Map<String,KeyStoreHolder> registeredKeyStore = new HashMap<String, KeyStoreHolder>();

    /**
     * Filled by init, and insertion order is kept, so iterator and the linear getPublicKeyIdentity
     * scans see keys in the order init put them. Equality depends only on the public-key digest,
     * so two aliases holding the same key pair collapse into one entry: the later put replaces the
     * value but keeps the first key object, with its store name and alias.
     */
    private Map<IdentityWrapper,PrivateKey> keyCache = new LinkedHashMap<IdentityWrapper, PrivateKey>();

    /**
     * Null makes getDefaultProvider fall back to the provider of a registered holder.
     */
    private String defaultProviderName = null;

    public KeyStoreManager(){
    }


    /**
     * Returns the live map, so changes made through it change this manager directly.
     */
    public Map<String,KeyStoreHolder> getRegisteredKeyStore() {
        return registeredKeyStore;
    }

    /**
     * With override false, an existing name throws DuplicateNameException and leaves the map
     * unchanged; with true, the new holder silently replaces the old one. Adding a holder does not
     * load its keys, so init must run afterwards.
     */
    public void addKeyStore(KeyStoreHolder keyStoreHolder,boolean override) throws DuplicateNameException {
        if (registeredKeyStore.containsKey(keyStoreHolder.getKeyStoreName()) && !override){
            throw new DuplicateNameException("名字为["+keyStoreHolder.getKeyStoreName()+"]的密钥容器已经存在");
        }
        registeredKeyStore.put(keyStoreHolder.getKeyStoreName(),keyStoreHolder);
    }

    /**
     * Always overrides, so this overload never throws for a duplicate name even though it declares
     * the exception.
     */
    public void addKeyStore(KeyStoreHolder keyStoreHolder) throws DuplicateNameException {
        addKeyStore(keyStoreHolder,true);
    }

    /**
     * Returns the live cache, so callers can add or remove keys directly.
     */
    public Map<IdentityWrapper,PrivateKey> getKeyCache() {
        return keyCache;
    }

    /**
     * True only when an entry exists and its value is non-null, so a key mapped to null counts as
     * absent.
     */
    public boolean containsPrivateKey(PublicKey pubkey){
        return keyCache.containsKey(new IdentityWrapper(pubkey)) && keyCache.get(new IdentityWrapper(pubkey)) != null;
    }

    /**
     * The bytes are hashed with SM3 first, so pass the public key's encoding here, not its digest.
     */
    public boolean containsPrivateKey(byte[] encodedPubKey){
        return keyCache.containsKey(IdentityWrapper.getIdentityFromEncodedKey(encodedPubKey)) && keyCache.get(IdentityWrapper.getIdentityFromEncodedKey(encodedPubKey)) != null;
    }

    public boolean containsPrivateKey(String pubKeyInHexString){
        // 十六进制字符串解码后直接作为公钥摘要值使用
        byte[] encodedPubKey = DataUtil.transformHexStringToByteArray(pubKeyInHexString);
        // Example: a 64-character hex string decodes to 32 bytes, the length of an SM3 digest, and
        // matches the entry whose getKeyIdentity returned that same string.
        return keyCache.containsKey(new IdentityWrapper(encodedPubKey)) && keyCache.get(new IdentityWrapper(encodedPubKey)) != null;
    }

    /**
     * Delegates with the certificate's public key; a null certificate throws NullPointerException.
     */
    public PrivateKey getPrivateKey(X509Certificate certificate){
        return getPrivateKey(certificate.getPublicKey());
    }

    /**
     * Returns null both when no key matches and when init has not run.
     */
    public PrivateKey getPrivateKey(PublicKey pubkey){
        return keyCache.get(new IdentityWrapper(pubkey));
    }

    public PrivateKey getPrivateKey(String pubKeyInHexString){
        // 十六进制字符串解码后直接作为公钥摘要值使用
        byte[] encodedPubKey = DataUtil.transformHexStringToByteArray(pubKeyInHexString);
        return keyCache.get(new IdentityWrapper(encodedPubKey));
    }

    /**
     * Linear scan that compares each cached key's hex digest with the argument and returns the
     * first match or null. String.equals is case-sensitive, so the input must use the same hex
     * letter case that DataUtil produces.
     */
    public IdentityWrapper getPublicKeyIdentity(String keyIdentity){
        IdentityWrapper publicKeyIdentity = null;
        for (IdentityWrapper wrapper:keyCache.keySet()){
            if (wrapper.getKeyIdentity().equals(keyIdentity)){
                publicKeyIdentity = wrapper;
                break;
            }
        }
        return publicKeyIdentity;
    }

    /**
     * Returns the stored wrapper rather than the probe, because only stored wrappers carry the
     * key-store name, alias and PublicKey.
     */
    public IdentityWrapper getPublicKeyIdentity(byte[] encodedPubKey){
        IdentityWrapper publicKeyIdentity = null;
        IdentityWrapper wrapper = IdentityWrapper.getIdentityFromEncodedKey(encodedPubKey);
        for (IdentityWrapper identityWrapper:keyCache.keySet()){
            // 判断相等时，实际上是使用Arrays.equals判断公钥经过数字摘要算法后的摘要值是否相等
            if (identityWrapper.equals(wrapper)){
                publicKeyIdentity = identityWrapper;
                break;
            }
        }
        return publicKeyIdentity;
    }

    /**
     * Same scan as the byte[] overload, but the probe is built by hashing the key's encoding.
     */
    public IdentityWrapper getPublicKeyIdentity(PublicKey pubkey){
        IdentityWrapper publicKeyIdentity = null;
        IdentityWrapper wrapper = new IdentityWrapper(pubkey);
        for (IdentityWrapper identityWrapper:keyCache.keySet()){
            // 判断相等时，实际上是使用Arrays.equals判断公钥经过数字摘要算法后的摘要值是否相等
            if (identityWrapper.equals(wrapper)){
                publicKeyIdentity = identityWrapper;
                break;
            }
        }
        return publicKeyIdentity;
    }

    /**
     * Raw iterator over the IdentityWrapper keys; removing through it removes cache entries.
     */
    public Iterator iterator(){
        return keyCache.keySet().iterator();
    }

    public int size(){
        return keyCache.size();
    }

    public void setDefaultProviderName(String providerName){
        this.defaultProviderName = providerName;
    }

    public String getDefaultProviderName() {
        return defaultProviderName;
    }

    /**
     * With no name set, this takes the provider of whichever holder the HashMap yields first,
     * which is not a fixed choice when several holders are registered. With a name, it looks for a
     * provider installed in java.security.Security under that name, then for a registered holder
     * whose key-store name equals it. Any null result falls through to the fixed fallback, which
     * is itself null if that provider was never installed.
     */
    public Provider getDefaultProvider(){
        Provider provider = null;
        if (defaultProviderName == null){
            if (registeredKeyStore.size() > 0){
                provider = ((KeyStoreHolder)(registeredKeyStore.values().toArray())[0]).getProviderHolder().getProvider();
            }else{
                provider = null;
            }

        }else{
            provider = Security.getProvider(defaultProviderName);
            if (provider == null){
                // The provider name is reused here as a key-store name.
                KeyStoreHolder keyStoreHolder = registeredKeyStore.get(defaultProviderName);
                if (keyStoreHolder != null){
                    provider = keyStoreHolder.getProviderHolder().getProvider();
                }
            }

        }
        // 如果以上手段都找不到Provider则，使用自带的Provider
        if (provider == null){
            // 默认使用TopCA Provider
            provider = Security.getProvider("TopCA");
        }
        return provider;
    }



    /**
     * 在使用此管理器时，需要通过此方法初始化管理器
     */
    public void init(){
        for (String name:registeredKeyStore.keySet()){
            KeyStoreHolder keyStoreHolder = registeredKeyStore.get(name);
            try {
                Enumeration<String> aliases = keyStoreHolder.getKeyStore().aliases();
                // The store password is also used as the protection password for every entry.
                KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(keyStoreHolder.getKeyStorePass().toCharArray());
                while (aliases.hasMoreElements()){
                    String alias = aliases.nextElement();
                    // Certificate-only entries are skipped.
                    if (keyStoreHolder.getKeyStore().isKeyEntry(alias)){
                        try {
                            KeyStore.Entry entry = keyStoreHolder.getKeyStore().getEntry(alias,pp);
                            if (entry instanceof KeyStore.PrivateKeyEntry){
                                KeyStore.PrivateKeyEntry prvkEntry = (KeyStore.PrivateKeyEntry)entry;
                                // The public key comes from the certificate stored under the same
                                // alias.
                                PublicKey pubKey = keyStoreHolder.getKeyStore().getCertificate(alias).getPublicKey();
                                IdentityWrapper identityWrapper = new IdentityWrapper(pubKey,name,alias);
                                PrivateKey prvKey = prvkEntry.getPrivateKey();
                                // Running init again re-puts the same keys, replacing values
                                // without adding duplicate entries.
                                keyCache.put(identityWrapper,prvKey);
                            }

                        } catch (NoSuchAlgorithmException e) {
                            // An unreadable entry is logged and skipped, and the loop goes on with
                            // the next alias.
                            log.warn(e.getMessage(),e);
                        } catch (UnrecoverableEntryException e) {
                            log.warn(e.getMessage(),e);
                        }
                    }
                }
            } catch (KeyStoreException e) {
                // A store-level failure abandons the remaining aliases of that store, but the
                // other stores are still processed.
                log.warn(e.getMessage(),e);
            }
        }
    }

    /**
     * Map key that identifies a key pair by the SM3 digest of its public key's encoding. equals
     * and hashCode use only that digest, so the store name, alias and PublicKey are extra data
     * that never affect lookup.
     */
    public static class IdentityWrapper{

        private byte[] pubKeySm3Hash;
        private PublicKey publicKey;

        private String keyStoreName;
        private String keyAlias;

        public IdentityWrapper(PublicKey publicKey) {
            this.publicKey = publicKey;
            this.pubKeySm3Hash = hashPubKey(publicKey.getEncoded());
        }

        public IdentityWrapper(PublicKey publicKey,String keyStoreName,String keyAlias) {
            this.publicKey = publicKey;
            this.pubKeySm3Hash = hashPubKey(publicKey.getEncoded());
            this.keyStoreName = keyStoreName;
            this.keyAlias = keyAlias;
        }

        // 注意此方构造方法是私有的，要使用这个构造方法，可以使用getIdentityFromEncodedKey 方法
        private IdentityWrapper(byte[] hash) {
            this.pubKeySm3Hash = hash;
        }

        /**
         * Package-private; it builds a lookup-only wrapper with no PublicKey, store name or alias.
         */
        static IdentityWrapper getIdentityFromEncodedKey(byte[] encodedPubKey){
            return new IdentityWrapper(hashPubKey(encodedPubKey));
        }

        public PublicKey getPublicKey() {
            return publicKey;
        }

        public byte[] getPubKeySm3Hash() {
            // 安全性考虑这里返回副本而不是引用
            return pubKeySm3Hash.clone();
        }

        /**
         * Uppercase or lowercase follows DataUtil's hex conversion, and
         * getPublicKeyIdentity(String) compares against this exact string.
         */
        public String getKeyIdentity(){
            return DataUtil.transformByteArrayToHexString(pubKeySm3Hash);
        }

        public String getKeyStoreName() {
            return keyStoreName;
        }

        public String getKeyAlias() {
            return keyAlias;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this){
                return true;
            }

            if (!(obj instanceof IdentityWrapper)){
                return false;
            }

            IdentityWrapper another = (IdentityWrapper)obj;
            return Arrays.equals(this.pubKeySm3Hash,another.pubKeySm3Hash);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(this.pubKeySm3Hash);
        }

        /**
         * The digest is taken from an explicitly created provider instance, so it works even if
         * that provider was never added to Security.
         */
        static byte[] hashPubKey(byte[] pubKeyHexBinary){
            byte[] sm3Hash = null;
            try{
                MessageDigest sm3Md = MessageDigest.getInstance("SM3", TopCAProvider.getInstance());
                sm3Md.update(pubKeyHexBinary);
                sm3Hash = sm3Md.digest();
            }catch(Exception e){
                // 摘要失败时返回null
            }
            return sm3Hash;
        }
    }
}
