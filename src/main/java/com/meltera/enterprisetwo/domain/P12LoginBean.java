package com.meltera.enterprisetwo.domain;

/**
 * Request body of /public/mobile/pki_login: the company's app key and secret and, as hostId, the
 * Base64 JSON of an AccountAndIdToken.
 */
public class P12LoginBean {
    private String appKey;
    private String appSecret;
    private String hostId;
    private String enterpriseId;
    private String macAddress;
    private String longitude;
    private String latitude;
    private String type;

    public P12LoginBean(String appKey, String appSecret, String hostId, String enterpriseId,
                        String macAddress, String longitude, String latitude, String type) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.hostId = hostId;
        this.enterpriseId = enterpriseId;
        this.macAddress = macAddress;
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
    }
}
