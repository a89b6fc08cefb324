// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// The SDK's facade. The stand-in builds no tunnel and cannot check credentials (the gateway does):
// a login counts as online (status 5) once the gateway's host:port accepts a TCP connection within
// 10 s, and fails otherwise. Results reach the callback on the main thread.
package com.garsadex.ssl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.common.DeviceIDManger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GarsadexAuth {
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_ONLINE = 5;
    /** The request code of the system's VPN consent screen, answered through onActivityResult. */
    public static final int REQUEST_VPN_CONSENT = 1;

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
    public synchronized void vpnLogin(Context context, final String host, final int port, String mode,
                                      String user, String secret, StatusCallback cb) {
        DeviceIDManger.getInstance().setContext(context);
        callback = cb;
        gatewayUrl = "https://" + host + ":" + port;
        status = STATUS_CONNECTING;
        final int serial = ++loginSerial;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                String error = null;
                try {
                    socket.connect(new InetSocketAddress(host, port), 10000);
                } catch (IOException | IllegalArgumentException e) {
                    error = "无法连接VPN服务器: " + e.getMessage();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                finish(serial, error == null ? STATUS_ONLINE : STATUS_OFFLINE, error);
            }
        }, "garsadex-login").start();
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
