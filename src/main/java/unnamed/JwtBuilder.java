package unnamed;

import android.util.Base64;

import com.google.gson.Gson;
import com.meltera.sp.jce.TopCAProvider;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The login token of password-free certificate login: a JWT over the given claims, signed with
 * the private key of the user's PKCS#12 certificate (RSA: RS256; SM2: SM3withSM2).
 */
public class JwtBuilder {

    static {
        if (Security.getProvider(TopCAProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new TopCAProvider());
        }
    }

    private final String p12Data;
    private final Map<String, Object> claims;

    /**
     * @param p12Data the PKCS#12 file, Base64
     */
    public JwtBuilder(String p12Data, Map<String, Object> claims) {
        this.p12Data = p12Data;
        this.claims = claims;
    }

    /**
     * @param platformKeyStore false: the PKCS#12 is read by the TopCA provider; true: by the
     *                         platform's own provider
     * @return the token; on failure the text of the exception or error instead
     */
    public String build(String password, Map<String, Object> claims, boolean platformKeyStore) {
        try {
            KeyStore keyStore = platformKeyStore ? KeyStore.getInstance("PKCS12")
                    : KeyStore.getInstance("PKCS12", TopCAProvider.PROVIDER_NAME);
            char[] pwd = password.toCharArray();
            keyStore.load(new ByteArrayInputStream(Base64.decode(p12Data, Base64.NO_WRAP)), pwd);
            PrivateKey key = null;
            Enumeration<String> aliases = keyStore.aliases();
            while (key == null && aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    key = (PrivateKey) keyStore.getKey(alias, pwd);
                }
            }
            if (key == null) {
                return "java.security.KeyStoreException: no private key";
            }
            boolean rsa = "RSA".equalsIgnoreCase(key.getAlgorithm());
            Map<String, Object> header = new LinkedHashMap<String, Object>();
            header.put("alg", rsa ? "RS256" : "SM3withSM2");
            header.put("typ", "JWT");
            Gson gson = new Gson();
            String signingInput = encode(gson.toJson(header).getBytes("UTF-8")) + "."
                    + encode(gson.toJson(claims != null ? claims : this.claims).getBytes("UTF-8"));
            Signature signature = rsa ? Signature.getInstance("SHA256withRSA")
                    : Signature.getInstance("SM3withSM2", TopCAProvider.PROVIDER_NAME);
            signature.initSign(key);
            signature.update(signingInput.getBytes("UTF-8"));
            return signingInput + "." + encode(signature.sign());
        } catch (Throwable t) {
            return t.toString();
        }
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
