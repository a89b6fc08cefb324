// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// Base of the SDK's authentication steps, as far as the first commit's AuthorAuth uses it.
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.ssl.GarsadexAuth;

public abstract class Authentication {
    /** The step's result (1 = passed, 0 = refused) and the message that goes with it. */
    protected int mResult = 1;
    protected String mMessage = "";
    protected final int mAuthType;

    protected Authentication(int authType) {
        mAuthType = authType;
    }

    protected abstract String doRequestAuth(String baseUrl, Bundle params);

    protected abstract void parseSubResult(String xml);

    /** The gateway the SDK logs in to, "https://host:port", or "" before any login. */
    public String getBaseUrl() {
        return GarsadexAuth.getInstance().getGatewayUrl();
    }

    /** The stand-in's gateway takes no session suffix after the step's path. */
    protected String getUrlSuffix() {
        return "";
    }
}
