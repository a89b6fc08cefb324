package com.meltera.enterprisetwo.domain;

import java.io.Serializable;

/**
 * A Wi-Fi login QR code: the code, the Wi-Fi login type (part of the confirm URL) and the Wi-Fi
 * application. Passed to ScanWiFiLoginActivity as an extra.
 */
public class ScanWifiLoginBean implements Serializable {
    private String code;
    private String type;
    private String wifiApplicationUuid;

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getWifiApplicationUuid() {
        return wifiApplicationUuid;
    }
}
