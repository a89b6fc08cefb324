// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// The SDK's native part. Its cipher for the authorisation data is native code with its own key,
// which is not available: the stand-in passes the data through unchanged. The request itself is a
// plain HTTP(S) form post of the given fields; the answer body is returned, and a failed
// connection or a non-2xx answer throws.
package com.garsadex.ssl.service.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class AuthNativesManager {
    private static final AuthNativesManager INSTANCE = new AuthNativesManager();

    public static AuthNativesManager getInstance() {
        return INSTANCE;
    }

    public String nEncryptoData(String data) {
        return data;
    }

    public String nDecryptoData(String data) {
        return data;
    }

    /** cipher names the TLS cipher the SDK prefers; the stand-in leaves the choice to the platform. */
    public String nRequetAuthorCheck(String url, Map<String, String> fields, String method, String cipher)
            throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
