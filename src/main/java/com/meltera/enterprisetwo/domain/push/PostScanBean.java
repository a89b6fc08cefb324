package com.meltera.enterprisetwo.domain.push;

/**
 * Request body that answers a web-login QR code (code and state) from this device. accept is
 * left out of the JSON when the 5-argument form is used. Both the app and the certificate-login
 * library send it.
 */
public class PostScanBean {
    private String code;
    private String state;
    private String deviceId;
    private String pushId;
    private String type;
    private Boolean accept;

    public PostScanBean(String code, String state, String deviceId, String pushId, String type) {
        this.code = code;
        this.state = state;
        this.deviceId = deviceId;
        this.pushId = pushId;
        this.type = type;
    }

    public PostScanBean(String code, String state, String deviceId, String pushId, String type,
                        boolean accept) {
        this(code, state, deviceId, pushId, type);
        this.accept = accept;
    }
}
