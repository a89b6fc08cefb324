// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// The SDK's settings: the TLS cipher named for the authorisation requests is the system property
// "garsadex.auth.cipher" ("" = the platform's default choice).
package com.garsadex.ssl.service.setting;

public class SystemConfiguration {
    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    public String getAuthCipher() {
        return System.getProperty("garsadex.auth.cipher", "");
    }
}
