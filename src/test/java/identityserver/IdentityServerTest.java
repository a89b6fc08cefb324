/*
 * Runs a fresh IdentityServer for each test and talks to it over plain HttpURLConnection. A JSON
 * login returns an error number and, on success, an access token. A protected GET then needs that
 * token as a bearer header. Responses are read into maps by the server's own Json parser.
 */
package identityserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IdentityServerTest {

    private IdentityServer server;

    @Before
    public void setUp() throws IOException {
        // The port passed is 0, and every request takes its address from getBaseUrl rather than
        // from a fixed port.
        server = IdentityServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginChecksThePasswordAndTheTokenGuardsLaterCalls() throws IOException {
        Map<String, Object> refused = login("Wrong-1");
        // Json.parse gives whole numbers as Long, so the expected error numbers are written 501L
        // and 0L.
        assertEquals(501L, refused.get("errorNumber"));
        assertNull(refused.get("accessTokenDto"));

        Map<String, Object> loggedIn = login("Zs@123456");
        assertEquals(0L, loggedIn.get("errorNumber"));
        String token = (String) ((Map<?, ?>) loggedIn.get("accessTokenDto")).get("accessToken");
        assertNotNull(token);

        // Without a token the server answers with status 401.
        assertEquals(401, get("/api/enterprise/mobile/applications", null).getResponseCode());
        HttpURLConnection withToken = get("/api/enterprise/mobile/applications", token);
        assertEquals(200, withToken.getResponseCode());
        assertEquals(0L, json(withToken.getInputStream()).get("errorNumber"));
    }

    /**
     * Posts the login JSON for user zhangsan of enterprise xinghe, with the enterprise id both in
     * the query and in the body. The password is put into the JSON text unescaped, so it must
     * contain no quote or backslash.
     */
    private Map<String, Object> login(String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/api/enterprise/mobile/login?_enterprise_id=xinghe").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"zhangsan\",\"password\":\"" + password
                    + "\",\"enterpriseId\":\"xinghe\",\"deviceId\":\"device-1\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream sends the request and throws an IOException on an error status, so only
        // bodies of successful answers reach the parser.
        return json(c.getInputStream());
    }

    /**
     * Only prepares a GET connection; nothing is sent until the caller asks for the response code
     * or stream.
     */
    private HttpURLConnection get(String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The body is decoded as UTF-8 and must be a JSON object for the cast to Map to hold.
        return (Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
