/*
 * Builds a JWT from a freshly made self-signed RSA key stored in a PKCS#12 archive and checks it
 * as a verifier would: the payload carries the claim, the signature verifies with the certificate,
 * and a wrong archive password gives text containing Exception instead of a token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.meltera.sp.TestCertificates;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JwtBuilderTest {

    @Test
    public void jwtFromAP12VerifiesWithItsCertificate() throws Exception {
        KeyPair keys = TestCertificates.rsaKeys();
        X509Certificate cert = TestCertificates.selfSigned(keys, "SHA256withRSA");
        ByteArrayOutputStream p12 = new ByteArrayOutputStream();
        TestCertificates.pkcs12(keys, cert, "p12pwd").store(p12, "p12pwd".toCharArray());
        Map<String, Object> claims = new HashMap<String, Object>();
        claims.put("deviceId", "device-1");
        // The archive reaches the builder as one Base64 string without line breaks, together with
        // the claims.
        JwtBuilder builder = new JwtBuilder(Base64.encodeToString(p12.toByteArray(), Base64.NO_WRAP), claims);

        String[] jwt = builder.build("p12pwd", claims, false).split("\\.");
        // JWT segments are URL-safe Base64 without padding or line breaks, so both the payload and
        // the signature are decoded with these flags.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        assertEquals("device-1", new JSONObject(new String(Base64.decode(jwt[1], flags), "UTF-8")).getString("deviceId"));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(cert);
        // The signed input is the first two segments joined by a dot, exactly as they appear in
        // the token.
        signature.update((jwt[0] + "." + jwt[1]).getBytes("UTF-8"));
        assertTrue(signature.verify(Base64.decode(jwt[2], flags)));

        assertTrue(builder.build("wrong", claims, false).contains("Exception"));
    }
}
