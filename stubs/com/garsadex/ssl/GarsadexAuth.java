// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// The SDK's facade. The stand-in builds no tunnel: a login asks the gateway at host:port to check
// the mode, user and secret (the identity-server stand-in plays the gateway, identityserver/
// VpnGateway) and counts as online (status 5) when it accepts; a refusal, or no answer within 10 s,
// leaves it offline with the reason. Results reach the callback on the main thread.
package com.garsadex.ssl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.common.DeviceIDManger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GarsadexAuth {
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_ONLINE = 5;
    /** The request code of the system's VPN consent screen, answered through onActivityResult. */
    public static final int REQUEST_VPN_CONSENT = 1;
    /** Where the gateway checks a login. */
    private static final String LOGIN_PATH = "/vpn/gateway/login";

    public interface StatusCallback {
        void onVpnStatus(int status, String message);
    }

    private static final GarsadexAuth INSTANCE = new GarsadexAuth();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int status = STATUS_OFFLINE;
    private String gatewayUrl = "";
    private StatusCallback callback;
    private int loginSerial;

    public static GarsadexAuth getInstance() {
        return INSTANCE;
    }

    public int vpnQueryStatus() {
        return status;
    }

    /** "https://host:port" of the last login, "" before any. */
    public synchronized String getGatewayUrl() {
        return gatewayUrl;
    }

    /**
     * Logs in to the gateway in the given mode ("CERT" or "U+P"). Any login still running is
     * superseded and its result dropped.
     */
    public synchronized void vpnLogin(Context context, final String host, final int port, final String mode,
                                      final String user, final String secret, StatusCallback cb) {
        DeviceIDManger.getInstance().setContext(context);
        callback = cb;
        gatewayUrl = "https://" + host + ":" + port;
        status = STATUS_CONNECTING;
        final int serial = ++loginSerial;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    error = askGateway(host, port, mode, user, secret);
                } catch (IOException | IllegalArgumentException | JSONException e) {
                    error = "无法连接VPN服务器: " + e.getMessage();
                }
                finish(serial, error == null ? STATUS_ONLINE : STATUS_OFFLINE, error);
            }
        }, "garsadex-login").start();
    }

    /** Null when the gateway accepts the login, else the reason it gives. */
    private static String askGateway(String host, int port, String mode, String user, String secret)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, LOGIN_PATH).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "mode=" + URLEncoder.encode(String.valueOf(mode), "UTF-8")
                + "&username=" + URLEncoder.encode(String.valueOf(user), "UTF-8")
                + (secret == null ? "" : "&secret=" + URLEncoder.encode(secret, "UTF-8"));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        return answer.optInt("errorNumber", -1) == 0 ? null : answer.getJSONArray("errors").optString(0, "VPN登录被拒绝");
    }

    /** Ends the session; a login still running is dropped. */
    public synchronized void vpnLogout() {
        loginSerial++;
        status = STATUS_OFFLINE;
    }

    /**
     * The answer to the system's VPN consent screen: a refusal fails a login that waits for it.
     * The stand-in builds no system VPN and so never asks itself.
     */
    public synchronized void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_VPN_CONSENT && resultCode != Activity.RESULT_OK
                && status == STATUS_CONNECTING) {
            finish(loginSerial, STATUS_OFFLINE, "未允许建立VPN连接");
        }
    }

    private synchronized void finish(int serial, final int newStatus, final String message) {
        if (serial != loginSerial) {
            return;
        }
        loginSerial++;
        status = newStatus;
        final StatusCallback cb = callback;
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onVpnStatus(newStatus, message);
                }
            });
        }
    }
}
