/*
 * Builds a TLS socket factory for mutual authentication from a PKCS12 client certificate file in
 * external storage. The file password is looked up per user through UserLoginAndLockManager and
 * decrypted with a key from JzytJin, and that one password unlocks both the store and its private
 * keys. The certificates found in that file also become the only trust anchors, so a server must
 * present a chain that ends at one of them. Any exception is reported and yields null instead of a
 * factory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.utils.JzytJin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ClientCertSocketFactory {
    public SSLSocketFactory createSocketFactory(Context context) {
        try {

            String certificatePassword = "";
            UserLoginAndLockManager userLoginAndLockManager = new UserLoginAndLockManager(context);
            final String demoUserId = "683777773951403015";
            // When the logged-in user id equals the fixed constant above, the stored password is
            // looked up under the lock manager's current user id instead; otherwise the logged-in
            // user's own id is used.
            certificatePassword = userLoginAndLockManager
                    .findByUserId(demoUserId.equals(IDPUser.getIDPUser(context).userId) ?
                            userLoginAndLockManager.getCurrentUserId() :
                            IDPUser.getIDPUser(context).userId)
                    .getP12Pwd();
            JzytJin jzytJin = new JzytJin();
            // The stored value is ciphertext; decrypt turns it into the plain password that is
            // used twice below, once for the store and once for its keys.
            certificatePassword = CryptoUtil.decrypt(certificatePassword, jzytJin.keyFromJNI());

            KeyStore clientCertKeyStore = KeyStore.getInstance("PKCS12");
            File f = new File(Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx");
            final InputStream pfx = new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx"));

            // The finally block closes the stream whether or not load succeeds, for example when
            // the password is wrong.
            try {
                clientCertKeyStore.load(pfx, certificatePassword.toCharArray());
            } finally {
                pfx.close();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance("X509");

            // Server certificates must be valid and chain to a certificate from the client certificate file
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty store; setCertificateEntry throws on a
            // store that was never loaded.
            trustStore.load(null, null);
            Enumeration<String> aliases = clientCertKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate[] chain = clientCertKeyStore.getCertificateChain(alias);
                if (chain != null) {
                    for (int i = 0; i < chain.length; i++) {
                        // Each chain member gets its own alias with its index appended, so an
                        // alias "client" with a three-certificate chain yields the entries
                        // client-0, client-1 and client-2, and none overwrites another.
                        trustStore.setCertificateEntry(alias + "-" + i, chain[i]);
                    }
                } else {
                    // Aliases without a chain are added under their own name, and aliases with no
                    // certificate at all are skipped.
                    Certificate certificate = clientCertKeyStore.getCertificate(alias);
                    if (certificate != null) {
                        trustStore.setCertificateEntry(alias, certificate);
                    }
                }
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // The key password must match the store password, because the same decrypted value is
            // used for both.
            keyManagerFactory.init(clientCertKeyStore, certificatePassword.toCharArray());
            // A null SecureRandom lets the provider use its default source.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);


            return sslContext.getSocketFactory();
        } catch (Exception e) {
           ErrorReporter.report(e);
        }

        // Reached only after an exception, so callers must handle a null factory.
        return null;
    }
    /**
     * Loads a PKCS12 store from the stream and treats a null or blank password as none. It closes
     * the stream after a successful load and returns the certificate under the first alias the
     * store lists.
     */
    private Certificate loadCertificate(InputStream in,String password){
        try {
            KeyStore keyStorecert = KeyStore.getInstance( "PKCS12" );
            char[] pt=null;
            if(password==null||password.trim().equals("")){
                pt =null;
            }
            else{
                pt =password.toCharArray();
            }
            keyStorecert.load(in, pt);
            in.close();
            System.out.println("keystore type="+keyStorecert.getType());
            Enumeration enume=keyStorecert.aliases();
            String keyAlias = null;
            if(enume.hasMoreElements()){ //we are reading just one certificate.
                keyAlias = (String)enume.nextElement();
            }
            return keyStorecert.getCertificate( keyAlias );

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return null;
    }
}
