package com.meltera.enterprisetwo.domain;

import java.io.Serializable;

/**
 * An application of the user's portal (AppsListResponse); passed to IDPWebAppActivity as the
 * "app" extra.
 */
public class IDPApp implements Serializable {
    public String applicationUuid;
    public String name;
    public String logoUrl;
    public String startUrl;
    public String downloadAppUrl;
    public String androidAppId;
    public String androidPackageName;
    public String startupClassName;
    public boolean nativeApp;
    public boolean oidcNativeApp;
    public boolean supportSSO;
    public String[] supportDeviceTypes;
    /**
     * Epoch milliseconds.
     */
    public long authorizedTime;
}
